package com.telneza.dlvmanager.data;

import java.util.List;

/**
 * Carries counters, text flags, an identifier pair and a list of DataDlvStationCageRecv entries,
 * extending ResultBase. It only stores values. No method checks ranges or relations between
 * fields, so any consistency, such as between the counts and the list, rests with whoever fills
 * and reads it.
 */
public class ResultDlvStationCage extends ResultBase{
    /**
     * These are three int counts. Unlike the String fields they can never be null and read as 0
     * when never set, so 0 cannot tell an absent value from a real zero.
     */
    private int un_normalcage;
    private int un_lowtempcage;
    private int un_pallet;
    /**
     * These three re_ counts mirror the three above one for one, matching in field type and
     * suffix.
     */
    private int re_un_normalcage;
    private int re_un_lowtempcage;
    private int re_un_pallet;
    private String remark;
    /**
     * These flags are kept as Strings, so their meaning depends on text comparisons made
     * elsewhere.
     */
    private String detailcanedit;
    private String detailcanerror;
    private String sn_flag;
    /**
     * cageid is numeric while sn_no is text, and the two are set independently.
     */
    private int cageid;
    private String sn_no;

    private List<DataDlvStationCageRecv> data;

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<DataDlvStationCageRecv> getData() {
        return data;
    }

    public void setData(List<DataDlvStationCageRecv> data) {
        this.data = data;
    }

    public String getDetailcanedit() {
        return detailcanedit;
    }

    public void setDetailcanedit(String detailcanedit) {
        this.detailcanedit = detailcanedit;
    }

    public String getDetailcanerror() {
        return detailcanerror;
    }

    public void setDetailcanerror(String detailcanerror) {
        this.detailcanerror = detailcanerror;
    }

    public String getSn_flag() {
        return sn_flag;
    }

    public void setSn_flag(String sn_flag) {
        this.sn_flag = sn_flag;
    }

    public int getCageid() {
        return cageid;
    }

    public void setCageid(int cageid) {
        this.cageid = cageid;
    }

    public String getSn_no() {
        return sn_no;
    }

    public void setSn_no(String sn_no) {
        this.sn_no = sn_no;
    }
}
