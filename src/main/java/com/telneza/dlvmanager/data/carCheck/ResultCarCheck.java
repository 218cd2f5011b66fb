/*
 * Extends ResultBase with a code string and a DataCarCheck payload. getData returns the stored
 * reference itself, so changes made through it affect this result.
 */
package com.telneza.dlvmanager.data.carCheck;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultCarCheck extends ResultBase {

    private String code;
    private DataCarCheck data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataCarCheck getData() {
        return data;
    }

    public void setData(DataCarCheck data) {
        this.data = data;
    }
}
