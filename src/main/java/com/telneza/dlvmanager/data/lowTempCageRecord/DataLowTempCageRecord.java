/*
 * Payload of ResultLowTempCageRecord: a day limit, three counts and four lists of
 * DataLowTempCageRecordDetail rows, grouped as unfinished, finished, error and history. Each
 * setter stores the value as given and each getter returns that same reference, so callers share
 * the lists with this object.
 */
package com.telneza.dlvmanager.data.lowTempCageRecord;

import java.io.Serializable;
import java.util.List;

public class DataLowTempCageRecord implements Serializable{

    /**
     * Every number is a boxed Long, so an absent value stays null, and unboxing it into a plain
     * long would throw NullPointerException.
     */
    private Long daylimit;
    private Long unfinishedNum;
    private Long hasfinishedNum;
    private Long errorlistNum;

    /**
     * The counts are held apart from the lists: nothing here derives unfinishedNum from
     * unfinished.size(), so a count of 5 can sit beside a list of 3 if they are set that way.
     */
    private List<DataLowTempCageRecordDetail> unfinished;
    private List<DataLowTempCageRecordDetail> hasfinished;

    private List<DataLowTempCageRecordDetail> errorlist;
    private List<DataLowTempCageRecordDetail> history;

    public Long getDaylimit() {
        return daylimit;
    }

    public void setDaylimit(Long daylimit) {
        this.daylimit = daylimit;
    }

    public Long getUnfinishedNum() {
        return unfinishedNum;
    }

    public void setUnfinishedNum(Long unfinishedNum) {
        this.unfinishedNum = unfinishedNum;
    }

    public Long getHasfinishedNum() {
        return hasfinishedNum;
    }

    public void setHasfinishedNum(Long hasfinishedNum) {
        this.hasfinishedNum = hasfinishedNum;
    }

    public Long getErrorlistNum() {
        return errorlistNum;
    }

    public void setErrorlistNum(Long errorlistNum) {
        this.errorlistNum = errorlistNum;
    }

    public List<DataLowTempCageRecordDetail> getUnfinished() {
        return unfinished;
    }

    public void setUnfinished(List<DataLowTempCageRecordDetail> unfinished) {
        this.unfinished = unfinished;
    }

    public List<DataLowTempCageRecordDetail> getHasfinished() {
        return hasfinished;
    }

    public void setHasfinished(List<DataLowTempCageRecordDetail> hasfinished) {
        this.hasfinished = hasfinished;
    }

    public List<DataLowTempCageRecordDetail> getErrorlist() {
        return errorlist;
    }

    public void setErrorlist(List<DataLowTempCageRecordDetail> errorlist) {
        this.errorlist = errorlist;
    }

    public List<DataLowTempCageRecordDetail> getHistory() {
        return history;
    }

    public void setHistory(List<DataLowTempCageRecordDetail> history) {
        this.history = history;
    }
}
