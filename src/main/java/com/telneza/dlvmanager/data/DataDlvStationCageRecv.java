/*
 * Read-only count record for one station area as received: an id, the area name, and counts of
 * normal cages, low-temperature cages and pallets. The counts are int, so they cannot be null and
 * read 0 when unset.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataDlvStationCageRecv implements Serializable {

    private int id;
    private String area_nm;
    private int normalcage;
    private int lowtempcage;
    private int pallet;

    public int getId() {
        return id;
    }

    public String getArea_nm() {
        return area_nm;
    }

    public int getNormalcage() {
        return normalcage;
    }

    public int getLowtempcage() {
        return lowtempcage;
    }

    public int getPallet() {
        return pallet;
    }
}
