/*
 * Adds a code, three error text fields and a list of DataPhoto entries to ResultBase, storing them
 * without checks.
 */
package com.telneza.dlvmanager.data;

import java.util.List;

public class ResultImgGet extends ResultBase{
    private String code;
    /**
     * The error fields are independent Strings, so any of them may be null while others are set.
     * Getters and setters pair with them by name, not by declaration order.
     */
    private String error_cd;
    private String error_nm;
    private String error_remark;
    private List<DataPhoto> imgdata;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getError_cd() {
        return error_cd;
    }

    public void setError_cd(String error_cd) {
        this.error_cd = error_cd;
    }

    public String getError_remark() {
        return error_remark;
    }

    public void setError_remark(String error_remark) {
        this.error_remark = error_remark;
    }

    public String getError_nm() {
        return error_nm;
    }

    public void setError_nm(String error_nm) {
        this.error_nm = error_nm;
    }

    public List<DataPhoto> getImgdata() {
        return imgdata;
    }

    public void setImgdata(List<DataPhoto> imgdata) {
        this.imgdata = imgdata;
    }
}
