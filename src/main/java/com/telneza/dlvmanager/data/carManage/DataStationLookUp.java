/*
 * Pairs a station code with a station name and renders them as one label, with clone() copying
 * both String fields.
 */
package com.telneza.dlvmanager.data.carManage;

import java.io.Serializable;

public class DataStationLookUp implements Serializable, Cloneable {

    private String station_cd;
    private String station_name;

    public String getStation_cd() {
        return station_cd;
    }

    public void setStation_cd(String station_cd) {
        this.station_cd = station_cd;
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Null parts become empty strings, so name "North" with a null code gives "North / ", and two
     * nulls give " / "; the separator is always present.
     */
    @Override
    public String toString(){
        String st_name = station_name == null ? "" : station_name;
        String st_cd = station_cd == null ? "" : station_cd;
        return st_name + " / " + st_cd;
    }
}
