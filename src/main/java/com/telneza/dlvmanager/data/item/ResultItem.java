/*
 * Response body on ResultBase that carries a code string and one DataItem, read through getData.
 */
package com.telneza.dlvmanager.data.item;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultItem extends ResultBase {

    private String code;
    private DataItem data;

    public DataItem getData() {
        return data;
    }
}
