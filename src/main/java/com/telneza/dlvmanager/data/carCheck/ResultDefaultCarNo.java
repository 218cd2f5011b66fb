/*
 * Extends ResultBase with a code string and a DataDefaultCarNo payload, read and written through
 * plain accessors. Both fields remain null until their setters run.
 */
package com.telneza.dlvmanager.data.carCheck;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultDefaultCarNo extends ResultBase {
    private String code;
    private DataDefaultCarNo data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataDefaultCarNo getData() {
        return data;
    }

    public void setData(DataDefaultCarNo data) {
        this.data = data;
    }
}
