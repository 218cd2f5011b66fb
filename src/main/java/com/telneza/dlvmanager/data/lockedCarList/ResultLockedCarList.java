/*
 * Wraps a locked-car reply as a response-code string plus one DataLockedCarList payload, both
 * nullable and set independently.
 */
package com.telneza.dlvmanager.data.lockedCarList;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultLockedCarList extends ResultBase {
    private String code;
    private DataLockedCarList data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataLockedCarList getData() {
        return data;
    }

    public void setData(DataLockedCarList data) {
        this.data = data;
    }
}
