/*
 * Wraps an image-limit reply as a response-code string plus one DataImgLimit payload, both
 * nullable and set independently.
 */
package com.telneza.dlvmanager.data.imgLimit;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultImgLimit extends ResultBase {
    private String code;
    private DataImgLimit data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataImgLimit getData() {
        return data;
    }

    public void setData(DataImgLimit data) {
        this.data = data;
    }
}
