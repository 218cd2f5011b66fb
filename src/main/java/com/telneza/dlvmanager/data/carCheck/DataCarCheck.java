/*
 * Groups one vehicle's check state: car number, reporter, car type, three limits, mileage before
 * and after, last error strings and a flag for the check view. It also holds two nested lists, the
 * daily check entries and the finished check items. Every field is an object reference, wrappers
 * included, so any of them can be null until it is set.
 */
package com.telneza.dlvmanager.data.carCheck;

import com.telneza.dlvmanager.data.item.DataItemLayer1;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class DataCarCheck implements Serializable, Cloneable {

    private String car_no;
    private Long milagelimit;
    private Long imglimit;
    /**
     * Unlike the two Long limits above, this total is a BigDecimal, so fractional totals are kept
     * exactly.
     */
    private BigDecimal totallimit;
    private String report_by;
    private String cartype;
    private List<String> lasterror;
    /**
     * Mileage readings are BigDecimal, so decimal values avoid binary floating-point rounding.
     */
    private BigDecimal milagebefore;
    private BigDecimal milageafter;
    /**
     * This is a Boolean wrapper, so callers that unbox it must handle null first.
     */
    private Boolean showcheckview;
    private List<DataItemLayer1> finishcheckdata;

    public BigDecimal getTotallimit() {
        return totallimit;
    }

    public void setTotallimit(BigDecimal totallimit) {
        this.totallimit = totallimit;
    }

    public String getCartype() {
        return cartype;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }

    public Long getImglimit() {
        return imglimit;
    }

    public void setImglimit(Long imglimit) {
        this.imglimit = imglimit;
    }

    public List<String> getLasterror() {
        return lasterror;
    }

    public void setLasterror(List<String> lasterror) {
        this.lasterror = lasterror;
    }

    public BigDecimal getMilagebefore() {
        return milagebefore;
    }

    public void setMilagebefore(BigDecimal milagebefore) {
        this.milagebefore = milagebefore;
    }

    public BigDecimal getMilageafter() {
        return milageafter;
    }

    public void setMilageafter(BigDecimal milageafter) {
        this.milageafter = milageafter;
    }

    public Boolean getShowcheckview() {
        return showcheckview;
    }

    public void setShowcheckview(Boolean showcheckview) {
        this.showcheckview = showcheckview;
    }

    public List<DataItemLayer1> getFinishcheckdata() {
        return finishcheckdata;
    }

    public void setFinishcheckdata(List<DataItemLayer1> finishcheckdata) {
        this.finishcheckdata = finishcheckdata;
    }

    /**
     * During Java serialization each non-null element goes along with this object, so
     * DataCarDailyCheck must also be serializable or writing fails.
     */
    private List<DataCarDailyCheck> dailycheck;

    public List<DataCarDailyCheck> getDailycheck() {
        return dailycheck;
    }

    public void setDailycheck(List<DataCarDailyCheck> dailycheck) {
        this.dailycheck = dailycheck;
    }

    public String getCar_no() {
        return car_no;
    }

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }

    public Long getMilagelimit() {
        return milagelimit;
    }

    public void setMilagelimit(Long milagelimit) {
        this.milagelimit = milagelimit;
    }

    public String getReport_by() {
        return report_by;
    }

    public void setReport_by(String report_by) {
        this.report_by = report_by;
    }

    /**
     * Object.clone copies field references only, so the clone shares lasterror, dailycheck and
     * finishcheckdata with the original. Assign new lists on the copy to keep changes apart.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
