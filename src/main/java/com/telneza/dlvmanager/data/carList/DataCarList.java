/*
 * Serializable holder of a list of car strings, exposed read-only through getCar.
 */
package com.telneza.dlvmanager.data.carList;

import java.io.Serializable;
import java.util.List;

public class DataCarList implements Serializable {

    private List<String> car;

    public List<String> getCar() {
        return car;
    }
}
