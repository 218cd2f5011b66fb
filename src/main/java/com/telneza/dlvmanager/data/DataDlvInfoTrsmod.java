/*
 * Serializable bean of two independent strings, cd and cd_descp; setting one never updates the
 * other, and both stay null until set.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataDlvInfoTrsmod implements Serializable {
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

    String cd;
    String cd_descp;
}
