/*
 * Holds an upper and a lower limit as boxed Long values, so either may be null; nothing here
 * checks that min_limit is at most high_limit.
 */
package com.telneza.dlvmanager.data.temperatureRange;

import java.io.Serializable;

public class DataTemperatureRangeDetail implements Serializable {

    private Long high_limit;

    private Long min_limit;

    public Long getHigh_limit() {
        return high_limit;
    }

    public void setHigh_limit(Long high_limit) {
        this.high_limit = high_limit;
    }

    public Long getMin_limit() {
        return min_limit;
    }

    public void setMin_limit(Long min_limit) {
        this.min_limit = min_limit;
    }
}
