/*
 * Wraps a final-update reply as a response-code string plus one DataFinalUpdate payload, both
 * nullable and set independently.
 */
package com.telneza.dlvmanager.data.finalUpdate;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultFinalUpdate extends ResultBase {
    private String code;
    private DataFinalUpdate data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataFinalUpdate getData() {
        return data;
    }

    public void setData(DataFinalUpdate data) {
        this.data = data;
    }
}
