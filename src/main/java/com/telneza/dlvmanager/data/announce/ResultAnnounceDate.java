/*
 * Extends ResultBase with a code string and a DataAnnounceDate payload, pairing a response code
 * with the single final_time value that the payload carries.
 */
package com.telneza.dlvmanager.data.announce;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultAnnounceDate extends ResultBase {

    private String code;

    private DataAnnounceDate data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataAnnounceDate getData() {
        return data;
    }

    public void setData(DataAnnounceDate data) {
        this.data = data;
    }
}
