/*
 * Response listing past notices as DataMessageHistory entries. data stays null unless filled.
 */
package com.telneza.dlvmanager.data;

import java.util.List;

public class ResultMessageHistory extends ResultBase {

    private String code;
    private List<DataMessageHistory> data;

    public List<DataMessageHistory> getData() {
        return data;
    }
}
