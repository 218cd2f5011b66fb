/*
 * Wraps a car-list reply as a response-code string plus one DataCarList payload. Both are plain
 * properties that can be set independently and may be null.
 */
package com.telneza.dlvmanager.data.carList;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultCarList extends ResultBase {
    private String code;
    private DataCarList data;
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public DataCarList getData() {
        return data;
    }
    public void setData(DataCarList data) {
        this.data = data;
    }
}
