/*
 * Extends ResultBase with a code string and a DataCarError payload, pairing the response code with
 * the car error listing and its counters.
 */
package com.telneza.dlvmanager.data.carError;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultCarError extends ResultBase {

    private String code;
    private DataCarError data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataCarError getData() {
        return data;
    }

    public void setData(DataCarError data) {
        this.data = data;
    }
}
