/*
 * Vehicle position response with latitude, longitude and GPS time, all held as strings. Callers
 * must parse them before use.
 */
package com.telneza.dlvmanager.data;

public class ResultCarGps extends ResultBase {

    private String code;
    private String lat;
    private String lng;
    private String gpstime;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getGpstime() {
        return gpstime;
    }
}
