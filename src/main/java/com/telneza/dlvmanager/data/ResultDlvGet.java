/*
 * Response returning a list of DataDlvGet records. data stays null if the response lacks it.
 */
package com.telneza.dlvmanager.data;

import java.util.List;

public class ResultDlvGet extends ResultBase {

    private String code;
    private List<DataDlvGet> data;

    public List<DataDlvGet> getData() {
        return data;
    }
}
