/*
 * Wraps a DataLowTempCageInit payload: extends ResultBase with a code string and the data object,
 * both null until set.
 */
package com.telneza.dlvmanager.data.lowTempCageRecord;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultLowTempCageInit extends ResultBase {
    private String code;
    private DataLowTempCageInit data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataLowTempCageInit getData() {
        return data;
    }

    public void setData(DataLowTempCageInit data) {
        this.data = data;
    }
}
