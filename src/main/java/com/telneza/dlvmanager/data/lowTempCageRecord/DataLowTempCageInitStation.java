package com.telneza.dlvmanager.data.lowTempCageRecord;

import java.io.Serializable;

public class DataLowTempCageInitStation implements Serializable {

    private String station_cd;
    private String station_name;

    public String getStation_cd() {
        return station_cd;
    }

    public String getStation_name() {
        return station_name;
    }

    /**
     * "code/name" with null parts as empty text. The pickers put this text into the field and
     * split it on "/" again.
     */
    @Override
    public String toString() {
        return (station_cd == null ? "" : station_cd) + "/" + (station_name == null ? "" : station_name);
    }
}
