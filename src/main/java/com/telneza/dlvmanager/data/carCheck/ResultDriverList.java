/*
 * Response body on ResultBase that carries a code string and a list of DataDriver entries, read
 * through getData.
 */
package com.telneza.dlvmanager.data.carCheck;

import com.telneza.dlvmanager.data.ResultBase;

import java.util.List;

public class ResultDriverList extends ResultBase {

    private String code;
    private List<DataDriver> data;

    public List<DataDriver> getData() {
        return data;
    }
}
