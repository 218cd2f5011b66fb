/*
 * Login response wrapping one DataLogin; code has no getter.
 */
package com.telneza.dlvmanager.data;

public class ResultLogin extends ResultBase {

    private String code;
    private DataLogin data;

    public DataLogin getData() {
        return data;
    }
}
