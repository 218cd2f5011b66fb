/*
 * User record from the server: s_key, name, email, station name and a read time. Only read_time
 * has a setter, so it is the one field that can change after the record is received.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataOriginalData implements Serializable {

    private String s_key;
    private String name;
    private String email;
    private String station_nm;
    private String read_time;

    public String getS_key() {
        return s_key;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getStation_nm() {
        return station_nm;
    }

    public String getRead_time() {
        return read_time;
    }

    public void setRead_time(String read_time) {
        this.read_time = read_time;
    }
}
