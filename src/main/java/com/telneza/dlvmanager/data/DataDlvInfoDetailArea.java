/*
 * Holds one area entry as a code, its description and a type. The type can be set but has no
 * getter, so nothing here reads it back.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataDlvInfoDetailArea implements Serializable {

    private String cd;
    private String cd_descp;
    private String cd_type;

    public String getCd() {
        return cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public String getCd_descp() {
        return cd_descp;
    }

    public void setCd_descp(String cd_descp) {
        this.cd_descp = cd_descp;
    }

    public void setCd_type(String cd_type) {
        this.cd_type = cd_type;
    }
}
