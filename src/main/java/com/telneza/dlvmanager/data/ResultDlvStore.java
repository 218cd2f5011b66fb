/*
 * Adds a text code and one DataDlvGet record to ResultBase. Both stay null until set, and nothing
 * is validated.
 */
package com.telneza.dlvmanager.data;

public class ResultDlvStore extends ResultBase {
    private String code;
    private DataDlvGet data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataDlvGet getData() {
        return data;
    }

    public void setData(DataDlvGet data) {
        this.data = data;
    }
}
