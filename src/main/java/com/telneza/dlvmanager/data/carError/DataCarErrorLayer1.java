/*
 * Holds one car error row: a Long id, car number, error number, reporter code and display name, a
 * datetime string, and a station code and name. Every field is a String or Long, so the shallow
 * copy from clone shares only immutable values with the original.
 */
package com.telneza.dlvmanager.data.carError;

import java.io.Serializable;

public class DataCarErrorLayer1 implements Serializable, Cloneable {

    /**
     * This is a Long wrapper, so an unset id is null and unboxing it throws NullPointerException.
     */
    private Long id;
    private String car_no;
    private String error_no;
    private String report_by;
    private String report_by_name;
    /**
     * The datetime is kept as raw text, and nothing here parses or validates it.
     */
    private String datetime;
    private String station_cd;
    private String station_name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCar_no() {
        return car_no;
    }

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }

    public String getError_no() {
        return error_no;
    }

    public void setError_no(String error_no) {
        this.error_no = error_no;
    }

    public String getReport_by() {
        return report_by;
    }

    public void setReport_by(String report_by) {
        this.report_by = report_by;
    }

    public String getReport_by_name() {
        return report_by_name;
    }

    public void setReport_by_name(String report_by_name) {
        this.report_by_name = report_by_name;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getStation_cd() {
        return station_cd;
    }

    public void setStation_cd(String station_cd) {
        this.station_cd = station_cd;
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    /**
     * The return type is Object, so callers must cast the result back to DataCarErrorLayer1.
     * Because the class implements Cloneable, super.clone does not throw here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
