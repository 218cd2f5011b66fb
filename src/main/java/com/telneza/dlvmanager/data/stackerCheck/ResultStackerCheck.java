/*
 * Extends ResultBase with a string code and a DataStackerCheck payload, both plain mutable fields
 * that stay null until their setters run.
 */
package com.telneza.dlvmanager.data.stackerCheck;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultStackerCheck extends ResultBase {

    private String code;

    private DataStackerCheck data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataStackerCheck getData() {
        return data;
    }

    public void setData(DataStackerCheck data) {
        this.data = data;
    }
}
