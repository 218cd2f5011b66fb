/*
 * Wraps a DataLowTempCageRecord payload: extends ResultBase with a code string and the data
 * object, both null until set.
 */
package com.telneza.dlvmanager.data.lowTempCageRecord;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultLowTempCageRecord extends ResultBase {

    private String code;
    private DataLowTempCageRecord data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataLowTempCageRecord getData() {
        return data;
    }

    public void setData(DataLowTempCageRecord data) {
        this.data = data;
    }
}
