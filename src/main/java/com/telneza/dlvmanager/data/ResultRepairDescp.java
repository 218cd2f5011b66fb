/*
 * Adds a text code and one DataRepairDescp record to ResultBase. Both start null and are stored
 * without any validation.
 */
package com.telneza.dlvmanager.data;

public class ResultRepairDescp extends ResultBase {
    private String code;
    private DataRepairDescp data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataRepairDescp getData() {
        return data;
    }

    public void setData(DataRepairDescp data) {
        this.data = data;
    }
}
