/*
 * Holds a car type string and two lists of DataItemLayer1, item and errorlist, as plain
 * properties. clone() is shallow, so the clone shares both lists with the original, and a change
 * made to either list through one object is seen through the other.
 */
package com.telneza.dlvmanager.data.item;

import java.io.Serializable;
import java.util.List;

public class DataItem implements Serializable, Cloneable {
    private String carType;

    public List<DataItemLayer1> getItem() {
        return item;
    }

    public void setItem(List<DataItemLayer1> item) {
        this.item = item;
    }

    public List<DataItemLayer1> getErrorlist() {
        return errorlist;
    }

    public void setErrorlist(List<DataItemLayer1> errorlist) {
        this.errorlist = errorlist;
    }

    private List<DataItemLayer1> item;
    private List<DataItemLayer1> errorlist;

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }



    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
