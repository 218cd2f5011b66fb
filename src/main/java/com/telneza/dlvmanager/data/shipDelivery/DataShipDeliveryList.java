/*
 * Groups ship-delivery records into two lists, UNTREATED and FINISH. clone is shallow, so a copy
 * shares both list instances with the original rather than holding copies of them.
 */
package com.telneza.dlvmanager.data.shipDelivery;

import java.io.Serializable;
import java.util.List;

public class DataShipDeliveryList implements Serializable, Cloneable {

    private List<DataShipDelivery> UNTREATED;
    private List<DataShipDelivery> FINISH;

    public List<DataShipDelivery> getUNTREATED() {
        return UNTREATED;
    }

    public void setUNTREATED(List<DataShipDelivery> UNTREATED) {
        this.UNTREATED = UNTREATED;
    }

    public List<DataShipDelivery> getFINISH() {
        return FINISH;
    }

    public void setFINISH(List<DataShipDelivery> FINISH) {
        this.FINISH = FINISH;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
