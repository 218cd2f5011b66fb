/*
 * Pairs an error code with its description, the element type of DataLowTempCageInit's error_data
 * list.
 */
package com.telneza.dlvmanager.data.lowTempCageRecord;

import java.io.Serializable;

public class DataLowTempCageInitErrorType implements Serializable{

    private String error_cd;
    private String error_descp;

    public String getError_cd() {
        return error_cd;
    }

    public void setError_cd(String error_cd) {
        this.error_cd = error_cd;
    }

    public String getError_descp() {
        return error_descp;
    }

    public void setError_descp(String error_descp) {
        this.error_descp = error_descp;
    }

    /**
     * Joins code and description with a slash, so E1 and Leak give E1/Leak; string concatenation
     * turns a null field into the text null, as in null/Leak.
     */
    @Override
    public String toString() {
        return error_cd + "/" + error_descp;
    }
}
