/*
 * Carries the payload of ResultLowTempCageInit: one list of DataLowTempCageInitStation entries and
 * one of DataLowTempCageInitErrorType entries. The getters return the stored list itself, so edits
 * through a getter's result change this object.
 */
package com.telneza.dlvmanager.data.lowTempCageRecord;

import java.io.Serializable;
import java.util.List;

public class DataLowTempCageInit implements Serializable{

    /**
     * Both lists stay null until their setters run, and nothing here swaps null for an empty list.
     */
    private List<DataLowTempCageInitStation> come_from_station;
    private List<DataLowTempCageInitErrorType> error_data;

    public List<DataLowTempCageInitStation> getCome_from_station() {
        return come_from_station;
    }

    public void setCome_from_station(List<DataLowTempCageInitStation> come_from_station) {
        this.come_from_station = come_from_station;
    }

    public List<DataLowTempCageInitErrorType> getError_data() {
        return error_data;
    }

    public void setError_data(List<DataLowTempCageInitErrorType> error_data) {
        this.error_data = error_data;
    }
}
