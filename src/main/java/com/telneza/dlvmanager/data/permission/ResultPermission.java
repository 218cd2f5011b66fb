/*
 * Response body on ResultBase that carries a code string and a list of DataPermission entries,
 * returned by getData.
 */
package com.telneza.dlvmanager.data.permission;

import com.telneza.dlvmanager.data.ResultBase;

import java.util.List;

public class ResultPermission extends ResultBase {

    private String code;
    private List<DataPermission> data;

    public List<DataPermission> getData() {
        return data;
    }
}
