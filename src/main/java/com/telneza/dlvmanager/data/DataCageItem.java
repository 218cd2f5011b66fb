/*
 * Holds one record of six String fields and three int counts, each read and written through a
 * plain getter and setter with no checks or conversion. Being Serializable lets it be stored in an
 * Android Bundle. No serialVersionUID is declared, so Java derives one from the class shape.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataCageItem implements Serializable {

    String ord_id;
    String ord_no;
    String station_cd;
    String type;
    String area_cd;
    String area_nm;
    /**
     * The int counts default to 0, so an unset count reads the same as a real zero, and the String
     * fields default to null.
     */
    int pallet;
    int lowtempcage;
    int normalcage;

    public String getOrd_id() {
        return ord_id;
    }

    public void setOrd_id(String ord_id) {
        this.ord_id = ord_id;
    }

    public String getOrd_no() {
        return ord_no;
    }

    public void setOrd_no(String ord_no) {
        this.ord_no = ord_no;
    }

    public String getStation_cd() {
        return station_cd;
    }

    public void setStation_cd(String station_cd) {
        this.station_cd = station_cd;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public int getPallet() {
        return pallet;
    }

    public void setPallet(int pallet) {
        this.pallet = pallet;
    }

    public int getLowtempcage() {
        return lowtempcage;
    }

    public void setLowtempcage(int lowtempcage) {
        this.lowtempcage = lowtempcage;
    }

    public int getNormalcage() {
        return normalcage;
    }

    public void setNormalcage(int normalcage) {
        this.normalcage = normalcage;
    }
}
