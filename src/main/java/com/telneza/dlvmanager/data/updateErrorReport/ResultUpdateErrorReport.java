/*
 * Extends ResultBase with a string code and a DataUpdateErrorReport payload from the same package;
 * both are plain mutable fields left null until set.
 */
package com.telneza.dlvmanager.data.updateErrorReport;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultUpdateErrorReport extends ResultBase {

    private String code;

    private DataUpdateErrorReport data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataUpdateErrorReport getData() {
        return data;
    }

    public void setData(DataUpdateErrorReport data) {
        this.data = data;
    }
}
