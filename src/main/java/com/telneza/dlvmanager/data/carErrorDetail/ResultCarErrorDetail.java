/*
 * Extends ResultBase with a code string and a DataCarErrorDetail payload, giving one response code
 * together with the header, the detail rows and the update-button value.
 */
package com.telneza.dlvmanager.data.carErrorDetail;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultCarErrorDetail extends ResultBase {

    private String code;
    private DataCarErrorDetail data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataCarErrorDetail getData() {
        return data;
    }

    public void setData(DataCarErrorDetail data) {
        this.data = data;
    }

}
