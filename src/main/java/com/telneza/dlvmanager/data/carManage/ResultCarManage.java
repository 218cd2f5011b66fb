/*
 * Wraps a car-management reply as a response-code string plus one DataCarManage payload. Either
 * may be left null, since the setters accept any value.
 */
package com.telneza.dlvmanager.data.carManage;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultCarManage extends ResultBase {
    private String code;
    private DataCarManage data;
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public DataCarManage getData() {
        return data;
    }
    public void setData(DataCarManage data) {
        this.data = data;
    }
}
