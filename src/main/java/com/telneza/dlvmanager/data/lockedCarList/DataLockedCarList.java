/*
 * Holds a locked-car payload: a list of DataLockedCar rows, a carlookup list of strings, and a
 * list of DataStationLookUp entries that print as "name / code". Each list is stored exactly as
 * given to its setter. clone() copies only the references, so the clone and the original share all
 * three lists.
 */
package com.telneza.dlvmanager.data.lockedCarList;

import com.telneza.dlvmanager.data.carManage.DataStationLookUp;

import java.io.Serializable;
import java.util.List;

public class DataLockedCarList implements Serializable, Cloneable {

    private List<DataLockedCar> car;
    private List<String> carlookup;
    private List<DataStationLookUp> stationlookup;

    public List<DataLockedCar> getCar() {
        return car;
    }

    public void setCar(List<DataLockedCar> car) {
        this.car = car;
    }

    public List<String> getCarlookup() {
        return carlookup;
    }

    public void setCarlookup(List<String> carlookup) {
        this.carlookup = carlookup;
    }

    public List<DataStationLookUp> getStationlookup() {
        return stationlookup;
    }

    public void setStationlookup(List<DataStationLookUp> stationlookup) {
        this.stationlookup = stationlookup;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
