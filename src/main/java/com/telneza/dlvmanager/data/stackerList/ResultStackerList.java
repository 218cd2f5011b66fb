/*
 * Extends ResultBase with a string code and a DataStackerList payload, both plain mutable fields
 * left null until set, with no checks.
 */
package com.telneza.dlvmanager.data.stackerList;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultStackerList extends ResultBase {

    private String code;

    private DataStackerList data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataStackerList getData() {
        return data;
    }

    public void setData(DataStackerList data) {
        this.data = data;
    }
}
