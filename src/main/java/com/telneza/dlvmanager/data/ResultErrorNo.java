/*
 * Adds a text code and one DataErrorNo record to ResultBase. It holds values only, with no checks,
 * and both fields start null.
 */
package com.telneza.dlvmanager.data;

public class ResultErrorNo extends ResultBase {
    private String code;
    private DataErrorNo data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataErrorNo getData() {
        return data;
    }

    public void setData(DataErrorNo data) {
        this.data = data;
    }


}
