/*
 * Holds a header record of fourteen String fields, each exposed by a getter and setter that pass
 * the value through untouched. No field is numeric or parsed here, and every unset field reads as
 * null. The pick_cust_nm accessors come first, out of field order, but they are an ordinary pair
 * like the rest.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataDlvCageHeader implements Serializable {

    /**
     * The fields are package-private, so code in the same package can bypass the setters.
     */
    String car_no;
    String cntr_no;
    String dlv_cust_nm;
    String driver;
    String temperate_desc;
    String trs_mode_desc;
    /**
     * trips_no is a String, so leading zeros and non-digit characters are kept as given.
     */
    String trips_no;
    String car_type_nm;
    String trips_nm;
    String truck_cmp_nm;
    String ord_no;
    String pick_cust_nm;
    /**
     * button_type and show_relay are free-form Strings, so callers decide which values mean what
     * and must also handle null.
     */
    String button_type;
    String show_relay;

    public String getPick_cust_nm() {
        return pick_cust_nm;
    }

    public void setPick_cust_nm(String pick_cust_nm) {
        this.pick_cust_nm = pick_cust_nm;
    }

    public String getCar_no() {
        return car_no;
    }

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }

    public String getCntr_no() {
        return cntr_no;
    }

    public void setCntr_no(String cntr_no) {
        this.cntr_no = cntr_no;
    }

    public String getDlv_cust_nm() {
        return dlv_cust_nm;
    }

    public void setDlv_cust_nm(String dlv_cust_nm) {
        this.dlv_cust_nm = dlv_cust_nm;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getTemperate_desc() {
        return temperate_desc;
    }

    public void setTemperate_desc(String temperate_desc) {
        this.temperate_desc = temperate_desc;
    }

    public String getTrs_mode_desc() {
        return trs_mode_desc;
    }

    public void setTrs_mode_desc(String trs_mode_desc) {
        this.trs_mode_desc = trs_mode_desc;
    }

    public String getTrips_no() {
        return trips_no;
    }

    public void setTrips_no(String trips_no) {
        this.trips_no = trips_no;
    }

    public String getCar_type_nm() {
        return car_type_nm;
    }

    public void setCar_type_nm(String car_type_nm) {
        this.car_type_nm = car_type_nm;
    }

    public String getTrips_nm() {
        return trips_nm;
    }

    public void setTrips_nm(String trips_nm) {
        this.trips_nm = trips_nm;
    }

    public String getTruck_cmp_nm() {
        return truck_cmp_nm;
    }

    public void setTruck_cmp_nm(String truck_cmp_nm) {
        this.truck_cmp_nm = truck_cmp_nm;
    }

    public String getOrd_no() {
        return ord_no;
    }

    public void setOrd_no(String ord_no) {
        this.ord_no = ord_no;
    }

    public String getButton_type() {
        return button_type;
    }

    public void setButton_type(String button_type) {
        this.button_type = button_type;
    }

    public String getShow_relay() {
        return show_relay;
    }

    public void setShow_relay(String show_relay) {
        this.show_relay = show_relay;
    }
}
