/*
 * Response body on ResultBase whose data is a plain list of photo URL strings.
 */
package com.telneza.dlvmanager.data.shipDelivery;

import com.telneza.dlvmanager.data.ResultBase;

import java.util.List;

public class ResultPhotoUrl extends ResultBase {

    private String code;
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
