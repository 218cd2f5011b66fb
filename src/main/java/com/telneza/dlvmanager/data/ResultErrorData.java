/*
 * Response listing DataError entries. data stays null unless filled, so callers check it before
 * iterating.
 */
package com.telneza.dlvmanager.data;

import java.util.List;

public class ResultErrorData extends ResultBase {

    private String code;
    private List<DataError> data;

    public List<DataError> getData() {
        return data;
    }
}
