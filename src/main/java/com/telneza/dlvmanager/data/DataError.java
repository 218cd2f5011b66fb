/*
 * One error type from the server: a code and its description, both read-only.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataError implements Serializable {

    private String cd;
    private String cd_descp;

    public String getCd() {
        return cd;
    }

    public String getCd_descp() {
        return cd_descp;
    }
}
