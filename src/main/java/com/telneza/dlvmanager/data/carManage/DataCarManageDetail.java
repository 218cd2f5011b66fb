/*
 * Describes one report row with car number, report id, time, button text, description, reporter
 * and station code and name, all as nullable properties. The time stays a String, so no parsing or
 * format check happens here. clone() makes a field-by-field copy, and that is a full copy because
 * every field is an immutable String or Long.
 */
package com.telneza.dlvmanager.data.carManage;

import java.io.Serializable;

public class DataCarManageDetail implements Serializable, Cloneable {
    //下車報備
    private String car_no;
    /**
     * This is a boxed Long, so an unset report id is null rather than 0, and unboxing it without a
     * null check would throw.
     */
    private Long report_id;
    private String datetime;
    private String button_desc;
    private String descp;
    private String report_by;
    private String station_cd;
    private String station_name;

    public String getCar_no() {
        return car_no;
    }

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }

    public Long getReport_id() {
        return report_id;
    }

    public void setReport_id(Long report_id) {
        this.report_id = report_id;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getButton_desc() {
        return button_desc;
    }

    public void setButton_desc(String button_desc) {
        this.button_desc = button_desc;
    }

    public String getDescp() {
        return descp;
    }

    public void setDescp(String descp) {
        this.descp = descp;
    }

    public String getReport_by() {
        return report_by;
    }

    public void setReport_by(String report_by) {
        this.report_by = report_by;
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

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
