/*
 * Holds a record of ten int fields and ten String fields, each with a getter and setter that store
 * and return the value unchanged. The fields are package-private, so code in the same package can
 * also read or write them without the accessors. Nothing here validates the fields or relates them
 * to each other, so any rule linking the count groups is kept by callers.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataDlvCageDetail implements Serializable {
    /**
     * id is a primitive int, so an absent value reads as 0 rather than null.
     */
    int id;
    String ord_no;
    String station_cd;
    String station_nm;
    String sn_no;
    /**
     * Three groups of three counts follow, each in the order normalcage, lowtempcage, pallet. The
     * setters take plain ints with no sign or range check.
     */
    int normalcage;
    int lowtempcage;
    int pallet;
    int un_normalcage;
    int un_lowtempcage;
    int un_pallet;
    int re_un_normalcage;
    int re_un_lowtempcage;
    int re_un_pallet;
    /**
     * Times are kept as raw Strings and never parsed here, so format checks and comparisons belong
     * to callers, and a missing time is null.
     */
    String relay_time;
    /**
     * Flag-like fields are Strings rather than booleans, so callers compare text and must allow
     * for null.
     */
    String sendcar_enabled;
    String detailcanfail;
    String remark;
    String TS_FLAG;
    String station_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrd_no() {
        return ord_no;
    }

    public void setOrd_no(String ord_no) {
        this.ord_no = ord_no;
    }

    public String getStation_cd() {
        return station_cd;
    }

    public void setStation_cd(String station_cd) {
        this.station_cd = station_cd;
    }

    public String getStation_nm() {
        return station_nm;
    }

    public void setStation_nm(String station_nm) {
        this.station_nm = station_nm;
    }

    public String getSn_no() {
        return sn_no;
    }

    public void setSn_no(String sn_no) {
        this.sn_no = sn_no;
    }

    public int getNormalcage() {
        return normalcage;
    }

    public void setNormalcage(int normalcage) {
        this.normalcage = normalcage;
    }

    public int getLowtempcage() {
        return lowtempcage;
    }

    public void setLowtempcage(int lowtempcage) {
        this.lowtempcage = lowtempcage;
    }

    public int getPallet() {
        return pallet;
    }

    public void setPallet(int pallet) {
        this.pallet = pallet;
    }

    public int getUn_normalcage() {
        return un_normalcage;
    }

    public void setUn_normalcage(int un_normalcage) {
        this.un_normalcage = un_normalcage;
    }

    public int getUn_lowtempcage() {
        return un_lowtempcage;
    }

    public void setUn_lowtempcage(int un_lowtempcage) {
        this.un_lowtempcage = un_lowtempcage;
    }

    public int getUn_pallet() {
        return un_pallet;
    }

    public void setUn_pallet(int un_pallet) {
        this.un_pallet = un_pallet;
    }

    public int getRe_un_normalcage() {
        return re_un_normalcage;
    }

    public void setRe_un_normalcage(int re_un_normalcage) {
        this.re_un_normalcage = re_un_normalcage;
    }

    public int getRe_un_lowtempcage() {
        return re_un_lowtempcage;
    }

    public void setRe_un_lowtempcage(int re_un_lowtempcage) {
        this.re_un_lowtempcage = re_un_lowtempcage;
    }

    public int getRe_un_pallet() {
        return re_un_pallet;
    }

    public void setRe_un_pallet(int re_un_pallet) {
        this.re_un_pallet = re_un_pallet;
    }

    public String getRelay_time() {
        return relay_time;
    }

    public void setRelay_time(String relay_time) {
        this.relay_time = relay_time;
    }

    public String getSendcar_enabled() {
        return sendcar_enabled;
    }

    public void setSendcar_enabled(String sendcar_enabled) {
        this.sendcar_enabled = sendcar_enabled;
    }

    public String getDetailcanfail() {
        return detailcanfail;
    }

    public void setDetailcanfail(String detailcanfail) {
        this.detailcanfail = detailcanfail;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Every accessor here mirrors its field name exactly, so the upper-case spelling carries into
     * getTS_FLAG and setTS_FLAG.
     */
    public String getTS_FLAG() {
        return TS_FLAG;
    }

    public void setTS_FLAG(String TS_FLAG) {
        this.TS_FLAG = TS_FLAG;
    }

    public String getStation_time() {
        return station_time;
    }

    public void setStation_time(String station_time) {
        this.station_time = station_time;
    }
}
