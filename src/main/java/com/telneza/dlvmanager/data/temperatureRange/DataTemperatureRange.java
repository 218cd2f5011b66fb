/*
 * Holds two DataTemperatureRangeDetail values, freez and refrigerate, side by side. It implements
 * Serializable but not Cloneable, so it offers no clone, and either field may be null.
 */
package com.telneza.dlvmanager.data.temperatureRange;

import java.io.Serializable;

public class DataTemperatureRange implements Serializable {

    private DataTemperatureRangeDetail freez;

    private DataTemperatureRangeDetail refrigerate;

    public DataTemperatureRangeDetail getFreez() {
        return freez;
    }

    public void setFreez(DataTemperatureRangeDetail freez) {
        this.freez = freez;
    }

    public DataTemperatureRangeDetail getRefrigerate() {
        return refrigerate;
    }

    public void setRefrigerate(DataTemperatureRangeDetail refrigerate) {
        this.refrigerate = refrigerate;
    }
}
