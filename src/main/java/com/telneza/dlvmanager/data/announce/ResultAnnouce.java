/*
 * Extends ResultBase with a code string and a DataAnnounce payload. Both fields start null and are
 * exposed through plain getters and setters.
 */
package com.telneza.dlvmanager.data.announce;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultAnnouce extends ResultBase {

    private String code;
    private DataAnnounce data;


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataAnnounce getData() {
        return data;
    }

    public void setData(DataAnnounce data) {
        this.data = data;
    }
}
