/*
 * Adds a string code and a DataShipDeliveryList payload to ResultBase; either may be null until
 * set, and nothing here checks them.
 */
package com.telneza.dlvmanager.data.shipDelivery;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultShipDelivery  extends ResultBase {

    private String code;

    private DataShipDeliveryList data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataShipDeliveryList getData() {
        return data;
    }

    public void setData(DataShipDeliveryList data) {
        this.data = data;
    }
}
