/*
 * Holds a car error listing: the DataCarErrorLayer1 rows, counters for untreated and in-process
 * entries, an expirationDays value, and lookup lists of car numbers and DataStationLookUp
 * stations. The counters are Long wrappers, so an unset counter is null rather than zero and must
 * be checked before unboxing. clone is shallow, so a copy shares every list with the original.
 */
package com.telneza.dlvmanager.data.carError;

import com.telneza.dlvmanager.data.carManage.DataStationLookUp;

import java.io.Serializable;
import java.util.List;

public class DataCarError implements Serializable, Cloneable {

    private List<DataCarErrorLayer1> list;
    private Long expirationDays;
    private Long countUntreated;
    private Long countProcess;
    private List<String> carlookup;
    private List<DataStationLookUp> stationlookup;

    public Long getCountUntreated() {
        return countUntreated;
    }

    public void setCountUntreated(Long countUntreated) {
        this.countUntreated = countUntreated;
    }

    public Long getCountProcess() {
        return countProcess;
    }

    public void setCountProcess(Long countProcess) {
        this.countProcess = countProcess;
    }

    public List<DataCarErrorLayer1> getList() {
        return list;
    }

    public void setList(List<DataCarErrorLayer1> list) {
        this.list = list;
    }

    public Long getExpirationDays() {
        return expirationDays;
    }

    public void setExpirationDays(Long expirationDays) {
        this.expirationDays = expirationDays;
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
     * To separate a copy, assign new lists to list, carlookup and stationlookup. Copying the rows
     * themselves takes DataCarErrorLayer1.clone on each element.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
