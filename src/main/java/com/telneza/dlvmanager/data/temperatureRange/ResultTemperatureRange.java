/*
 * Extends ResultBase with a string code and a DataTemperatureRange payload; both stay null until
 * their setters run, and nothing checks them.
 */
package com.telneza.dlvmanager.data.temperatureRange;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultTemperatureRange extends ResultBase {

    private String code;

    private DataTemperatureRange data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataTemperatureRange getData() {
        return data;
    }

    public void setData(DataTemperatureRange data) {
        this.data = data;
    }
}
