/*
 * Serializable record of one car error: error number, car number, creation time, button status,
 * remark, an image limit and a list of DataImgUrl images with ids. It has only getters, so nothing
 * in the class itself can change a field once the object exists.
 */
package com.telneza.dlvmanager.data.carErrorDetail;

import java.io.Serializable;
import java.util.List;

public class DataCarErrorDetailLayer1_1 implements Serializable {

    private String error_no;
    private String car_no;
    private String created_at;
    private String button_status;
    private String remark;
    /**
     * A primitive int, so an absent value reads as 0, never null.
     */
    private int imglimit;
    private List<DataImgUrl> imgurl;

    public String getError_no() {
        return error_no;
    }

    public String getCar_no() {
        return car_no;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getButton_status() {
        return button_status;
    }

    public String getRemark() {
        return remark;
    }

    public int getImglimit() {
        return imglimit;
    }

    public List<DataImgUrl> getImgurl() {
        return imgurl;
    }
}
