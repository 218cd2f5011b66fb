/*
 * Describes one low-temperature cage record row: reporter and report time, measured temperature
 * and pallet count, cage check values, station and error details, three image URL lists,
 * processing data and a set of standard_* text values. The getters and setters store and return
 * fields unchanged. _copyToEntity builds a LowTempCageRecordEntity from a subset of the fields.
 * Instances fill the lists held by DataLowTempCageRecord.
 */
package com.telneza.dlvmanager.data.lowTempCageRecord;

import com.telneza.dlvmanager.database.LowTempCageRecordEntity;

import java.io.Serializable;
import java.util.List;

public class DataLowTempCageRecordDetail implements Serializable{

    /**
     * Status and the process_* fields are never passed to the entity by _copyToEntity, so they
     * live only in this bean.
     */
    private String status;
    private String status_descp;
    private String process_remark;
    private String process_by;
    private String process_name;
    private String process_at;

    /**
     * Both are text; only station_no reaches the entity, error_no does not.
     */
    private String station_no;
    private String error_no;
    private String car_no;
    private String remark;
    private String user;
    private String created_by_name;
    /**
     * Kept as text with no parsing here, so whatever format is set passes through unchanged.
     */
    private String report_time;

    /**
     * Not passed to the entity; _copyToEntity sends station_no but not this name.
     */
    private String station_no_name;
    /**
     * Whole-number Longs, unlike the standard_* fields, which are Strings, so any comparison
     * between the two needs a parse step this class does not perform.
     */
    private Long temperature;
    private Long pallet_nums;

    /**
     * Three separate URL lists held by reference; none of them is passed to the entity.
     */
    private List<String> imgurl;
    private List<String> postimgurl;
    private List<String> manage_imgurl;

    private Long id;
    /**
     * Boxed Integer, so it may be null; _copyToEntity passes it on as is, null included.
     */
    private Integer has_error; // 表示是否异常
    private String type_cd;
    /**
     * These three check values are Strings, not booleans, and reach the entity exactly as held.
     */
    private String middle_partition;
    private String waterproof_cloth;
    private String water_leakage;

    /**
     * Both code/name pairs, station and error, are passed to the entity.
     */
    private String station_cd;
    private String station_name;
    private String error_cd;
    private String error_descp;
    /**
     * showbtn and error_type_kind are never read by _copyToEntity, so they travel only with this
     * bean.
     */
    private String showbtn;
    private List<String> error_type_kind;
    /**
     * The six standard_* values are Strings and none of them is passed to the entity.
     */
    private String standard_hightempurate;
    private String standard_lowtempurate;
    private String standard_palletnums;
    private String standard_middlepartition;
    private String standard_waterproofcloth;
    private String standard_waterleakage;

    /**
     * Starts false; with the accessor pair isShowDetail and setShowDetail, JavaBeans tools see the
     * property as showDetail.
     */
    private boolean isShowDetail = false;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStation_no() {
        return station_no;
    }

    public void setStation_no(String station_no) {
        this.station_no = station_no;
    }

    public String getStation_no_name() {
        return station_no_name;
    }

    public void setStation_no_name(String station_no_name) {
        this.station_no_name = station_no_name;
    }

    public String getError_no() {
        return error_no;
    }

    public void setError_no(String error_no) {
        this.error_no = error_no;
    }

    public String getCar_no() {
        return car_no;
    }

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }

    public Long getTemperature() {
        return temperature;
    }

    public void setTemperature(Long temperature) {
        this.temperature = temperature;
    }

    public Long getPallet_nums() {
        return pallet_nums;
    }

    public void setPallet_nums(Long pallet_nums) {
        this.pallet_nums = pallet_nums;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus_descp() {
        return status_descp;
    }

    public void setStatus_descp(String status_descp) {
        this.status_descp = status_descp;
    }

    public String getProcess_remark() {
        return process_remark;
    }

    public void setProcess_remark(String process_remark) {
        this.process_remark = process_remark;
    }

    public String getProcess_by() {
        return process_by;
    }

    public void setProcess_by(String process_by) {
        this.process_by = process_by;
    }

    public String getProcess_name() {
        return process_name;
    }

    public void setProcess_name(String process_name) {
        this.process_name = process_name;
    }

    public String getProcess_at() {
        return process_at;
    }

    public void setProcess_at(String process_at) {
        this.process_at = process_at;
    }

    public String getReport_time() {
        return report_time;
    }

    public void setReport_time(String report_time) {
        this.report_time = report_time;
    }

    public List<String> getImgurl() {
        return imgurl;
    }

    public void setImgurl(List<String> imgurl) {
        this.imgurl = imgurl;
    }

    public List<String> getPostimgurl() {
        return postimgurl;
    }

    public void setPostimgurl(List<String> postimgurl) {
        this.postimgurl = postimgurl;
    }

    public List<String> getManage_imgurl() {
        return manage_imgurl;
    }

    public void setManage_imgurl(List<String> manage_imgurl) {
        this.manage_imgurl = manage_imgurl;
    }

    public boolean isShowDetail() {
        return isShowDetail;
    }

    public void setShowDetail(boolean showDetail) {
        isShowDetail = showDetail;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getHas_error() {
        return has_error;
    }

    public void setHas_error(Integer has_error) {
        this.has_error = has_error;
    }

    public String getType_cd() {
        return type_cd;
    }

    public void setType_cd(String type_cd) {
        this.type_cd = type_cd;
    }

    public String getMiddle_partition() {
        return middle_partition;
    }

    public void setMiddle_partition(String middle_partition) {
        this.middle_partition = middle_partition;
    }

    public String getWaterproof_cloth() {
        return waterproof_cloth;
    }

    public void setWaterproof_cloth(String waterproof_cloth) {
        this.waterproof_cloth = waterproof_cloth;
    }

    public String getWater_leakage() {
        return water_leakage;
    }

    public void setWater_leakage(String water_leakage) {
        this.water_leakage = water_leakage;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getCreated_by_name() {
        return created_by_name;
    }

    public void setCreated_by_name(String created_by_name) {
        this.created_by_name = created_by_name;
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

    public String getError_cd() {
        return error_cd;
    }

    public void setError_cd(String error_cd) {
        this.error_cd = error_cd;
    }

    public String getError_descp() {
        return error_descp;
    }

    public void setError_descp(String error_descp) {
        this.error_descp = error_descp;
    }

    public String getShowbtn() {
        return showbtn;
    }

    public void setShowbtn(String showbtn) {
        this.showbtn = showbtn;
    }

    public List<String> getError_type_kind() {
        return error_type_kind;
    }

    public void setError_type_kind(List<String> error_type_kind) {
        this.error_type_kind = error_type_kind;
    }

    public String getStandard_hightempurate() {
        return standard_hightempurate;
    }

    public void setStandard_hightempurate(String standard_hightempurate) {
        this.standard_hightempurate = standard_hightempurate;
    }

    public String getStandard_lowtempurate() {
        return standard_lowtempurate;
    }

    public void setStandard_lowtempurate(String standard_lowtempurate) {
        this.standard_lowtempurate = standard_lowtempurate;
    }

    public String getStandard_palletnums() {
        return standard_palletnums;
    }

    public void setStandard_palletnums(String standard_palletnums) {
        this.standard_palletnums = standard_palletnums;
    }

    public String getStandard_middlepartition() {
        return standard_middlepartition;
    }

    public void setStandard_middlepartition(String standard_middlepartition) {
        this.standard_middlepartition = standard_middlepartition;
    }

    public String getStandard_waterproofcloth() {
        return standard_waterproofcloth;
    }

    public void setStandard_waterproofcloth(String standard_waterproofcloth) {
        this.standard_waterproofcloth = standard_waterproofcloth;
    }

    public String getStandard_waterleakage() {
        return standard_waterleakage;
    }

    public void setStandard_waterleakage(String standard_waterleakage) {
        this.standard_waterleakage = standard_waterleakage;
    }

    // entity拷贝
    public LowTempCageRecordEntity _copyToEntity() {
        // Builds a new entity on each call and hands 17 field values to its setters; values go in
        // exactly as held, so nulls pass through.
        LowTempCageRecordEntity entity = new LowTempCageRecordEntity();
        // Left out are status, status_descp, the process_* fields, created_by_name, error_no,
        // station_no_name, the three image lists, showbtn, error_type_kind, the standard_* values
        // and showDetail, so the returned entity gets nothing for them.
        entity.setId(this.getId());
        entity.setHas_error(this.getHas_error());
        entity.setCar_no(this.getCar_no());
        entity.setType_cd(this.getType_cd());
        entity.setTemperature(this.getTemperature());
        entity.setPallet_nums(this.getPallet_nums());
        entity.setMiddle_partition(this.getMiddle_partition());
        entity.setWaterproof_cloth(this.getWaterproof_cloth());
        entity.setWater_leakage(this.getWater_leakage());
        entity.setRemark(this.getRemark());
        entity.setUser(this.getUser());
        entity.setReport_time(this.getReport_time());
        entity.setStation_cd(this.getStation_cd());
        entity.setStation_name(this.getStation_name());
        entity.setError_cd(this.getError_cd());
        entity.setError_descp(this.getError_descp());
        entity.setStation_no(this.getStation_no());
        // This bean keeps no reference to the returned entity, and every value handed over is a
        // String, Long or Integer, which are immutable.
        return entity;
    }

}
