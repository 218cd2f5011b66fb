/*
 * Edit response returning one DataDlvGet record; code has no getter.
 */
package com.telneza.dlvmanager.data;

public class ResultDlvEdit extends ResultBase {

    private String code;
    private DataDlvGet data;

    public DataDlvGet getData() {
        return data;
    }
}
