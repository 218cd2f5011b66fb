/*
 * Mutable cage-count record built for sending: an order number, area code and name, a type, and
 * counts of normal cages, low-temperature cages and pallets. id and ord_no can be set but are not
 * read back here.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataDlvStationCageSend implements Serializable {

    /**
     * Kept as a String here, while DataDlvStationCageRecv holds its id as an int.
     */
    private String id;
    private String ord_no;
    private String area_cd;
    private String area_nm;
    private String type;
    /**
     * Counts are int, so a count that is never set reads 0 rather than null.
     */
    private int normalcage;
    private int lowtempcage;
    private int pallet;

    public void setId(String id) {
        this.id = id;
    }

    public void setOrd_no(String ord_no) {
        this.ord_no = ord_no;
    }

    public String getArea_cd() {
        return area_cd;
    }

    public void setArea_cd(String area_cd) {
        this.area_cd = area_cd;
    }

    public String getArea_nm() {
        return area_nm;
    }

    public void setArea_nm(String area_nm) {
        this.area_nm = area_nm;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNormalcage() {
        return normalcage;
    }

    public void setNormalcage(int normalcage) {
        this.normalcage = normalcage;
    }

    public int getLowtempcage() {
        return lowtempcage;
    }

    public void setLowtempcage(int lowtempcage) {
        this.lowtempcage = lowtempcage;
    }

    public int getPallet() {
        return pallet;
    }

    public void setPallet(int pallet) {
        this.pallet = pallet;
    }
}
