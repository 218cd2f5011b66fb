/*
 * Read-only serializable row for a locked car: car number, station code and name, and its unlock
 * status as text.
 */
package com.telneza.dlvmanager.data.lockedCarList;

import java.io.Serializable;

public class DataLockedCar implements Serializable {

    private String car_no;
    private String station_cd;
    private String station_nm;
    private String unlock_status;

    public String getCar_no() {
        return car_no;
    }

    public String getStation_cd() {
        return station_cd;
    }

    public String getStation_nm() {
        return station_nm;
    }

    public String getUnlock_status() {
        return unlock_status;
    }
}
