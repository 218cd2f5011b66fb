/*
 * Holds the car-management payload: three lists of DataCarManageDetail rows, each paired with its
 * own Long count, plus a carlookup list of strings and a list of DataStationLookUp entries. Every
 * field is a plain property that starts null until its setter runs, and nothing here keeps a count
 * equal to its list's size. clone() gives a shallow copy in which the clone and the original share
 * the same list objects.
 */
package com.telneza.dlvmanager.data.carManage;

import java.io.Serializable;
import java.util.List;

public class DataCarManage implements Serializable, Cloneable {
    private List<DataCarManageDetail> unexportcar; //車輛不到站
    /**
     * The count for unexportcar is stored on its own rather than read from the list's size, so a
     * caller must set both for them to agree.
     */
    private Long unexportcarcount;
    private List<DataCarManageDetail> hasexportcar; //車輛可提報
    private Long hasexportcarcount;
    private List<DataCarManageDetail> confirmnotexport; //待確認未到站
    private Long confirmnotexportcount;
    private List<String> carlookup; //車號
    private List<DataStationLookUp> stationlookup;

    public Long getUnexportcarcount() {
        return unexportcarcount;
    }

    public void setUnexportcarcount(Long unexportcarcount) {
        this.unexportcarcount = unexportcarcount;
    }

    public Long getHasexportcarcount() {
        return hasexportcarcount;
    }

    public void setHasexportcarcount(Long hasexportcarcount) {
        this.hasexportcarcount = hasexportcarcount;
    }

    public Long getConfirmnotexportcount() {
        return confirmnotexportcount;
    }

    public void setConfirmnotexportcount(Long confirmnotexportcount) {
        this.confirmnotexportcount = confirmnotexportcount;
    }

    public List<DataCarManageDetail> getUnexportcar() {
        return unexportcar;
    }

    public void setUnexportcar(List<DataCarManageDetail> unexportcar) {
        this.unexportcar = unexportcar;
    }

    public List<DataCarManageDetail> getHasexportcar() {
        return hasexportcar;
    }

    public void setHasexportcar(List<DataCarManageDetail> hasexportcar) {
        this.hasexportcar = hasexportcar;
    }

    public List<DataCarManageDetail> getConfirmnotexport() {
        return confirmnotexport;
    }

    public void setConfirmnotexport(List<DataCarManageDetail> confirmnotexport) {
        this.confirmnotexport = confirmnotexport;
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

    /**
     * Object.clone copies field references only, so adding to or removing from a list through the
     * clone also changes the original; copy each list before editing only one side.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
