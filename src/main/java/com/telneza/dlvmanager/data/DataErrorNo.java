/*
 * Serializable holder of a single private error_no string, which is null until setError_no runs.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataErrorNo implements Serializable {
    private String error_no;

    public String getError_no() {
        return error_no;
    }

    public void setError_no(String error_no) {
        this.error_no = error_no;
    }
}
