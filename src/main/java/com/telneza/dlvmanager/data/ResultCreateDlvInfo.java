/*
 * Bundles a user record with seven lists (trsmod, cartype, temperate, truck, detailarea,
 * driverdata and station) on top of ResultBase. PickerSet stores the whole object as Gson JSON, so
 * each field name is also its key in the saved text. Renaming a field makes previously saved data
 * load with that field null.
 */
package com.telneza.dlvmanager.data;

import java.util.List;

public class ResultCreateDlvInfo extends ResultBase{

    /**
     * Every field stays null until it is set or filled from JSON that contains its key.
     */
    private DataDlvInfoUser user;
    /**
     * trsmod, cartype and temperate share the element type DataDlvInfoTrsmod, so code written for
     * one element type applies to all three lists.
     */
    private List<DataDlvInfoTrsmod> trsmod;
    private List<DataDlvInfoTrsmod> cartype;
    private List<DataDlvInfoTrsmod> temperate;
    private List<DataDlvInfoTruck> truck;
    private List<DataDlvInfoDetailArea> detailarea;
    private List<DataDlvInfoDriverData> driverdata;
    private List<DataDlvInfoStation> station;

    public DataDlvInfoUser getUser() {
        return user;
    }

    public void setUser(DataDlvInfoUser user) {
        this.user = user;
    }

    public List<DataDlvInfoTrsmod> getTrsmod() {
        return trsmod;
    }

    public void setTrsmod(List<DataDlvInfoTrsmod> trsmod) {
        this.trsmod = trsmod;
    }

    public List<DataDlvInfoTrsmod> getCartype() {
        return cartype;
    }

    public void setCartype(List<DataDlvInfoTrsmod> cartype) {
        this.cartype = cartype;
    }

    public List<DataDlvInfoTrsmod> getTemperate() {
        return temperate;
    }

    public void setTemperate(List<DataDlvInfoTrsmod> temperate) {
        this.temperate = temperate;
    }

    public List<DataDlvInfoTruck> getTruck() {
        return truck;
    }

    public void setTruck(List<DataDlvInfoTruck> truck) {
        this.truck = truck;
    }

    public List<DataDlvInfoDetailArea> getDetailarea() {
        return detailarea;
    }

    public void setDetailarea(List<DataDlvInfoDetailArea> detailarea) {
        this.detailarea = detailarea;
    }

    public List<DataDlvInfoDriverData> getDriverdata() {
        return driverdata;
    }

    public void setDriverdata(List<DataDlvInfoDriverData> driverdata) {
        this.driverdata = driverdata;
    }

    public List<DataDlvInfoStation> getStation() {
        return station;
    }

    public void setStation(List<DataDlvInfoStation> station) {
        this.station = station;
    }
}
