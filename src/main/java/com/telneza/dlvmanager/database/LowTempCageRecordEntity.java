/*
 * Room entity that stores one low-temperature cage check record per row in
 * low_temp_cage_record_table. Room reads and writes each column through the plain getters and
 * setters. _copyToData turns a loaded row into the DataLowTempCageRecordDetail object that is used
 * outside the database layer, copying every field one to one.
 */
package com.telneza.dlvmanager.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageRecordDetail;

@Entity(tableName = "low_temp_cage_record_table")
public class LowTempCageRecordEntity {
    /**
     * Boxed Long so that a new record can leave id null, and Room then lets SQLite assign the next
     * value on insert. The column is named _id, so raw SQL has to use _id rather than id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private Long id;
    private Integer has_error;
    private String car_no;
    private String type_cd;
    /**
     * Temperature and pallet count are whole numbers, so a fractional reading cannot be stored
     * here. Both are boxed and may be null, which Room stores as SQL NULL.
     */
    private Long temperature;
    private Long pallet_nums;
    private String middle_partition;
    private String waterproof_cloth;
    private String water_leakage;
    private String remark;
    private String user;
    /**
     * The report time is kept as text. Any sorting or range comparison on it in SQL uses string
     * order, which matches time order only when every value has the same fixed-width format.
     */
    private String report_time;
    private String station_cd;
    private String station_name;
    private String error_cd;
    private String error_descp;
    private String station_no;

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

    public String getCar_no() {
        return car_no;
    }

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }

    public String getType_cd() {
        return type_cd;
    }

    public void setType_cd(String type_cd) {
        this.type_cd = type_cd;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getReport_time() {
        return report_time;
    }

    public void setReport_time(String report_time) {
        this.report_time = report_time;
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

    public String getStation_no() {
        return station_no;
    }

    public void setStation_no(String station_no) {
        this.station_no = station_no;
    }

    /**
     * Builds a new DataLowTempCageRecordDetail on each call and copies all seventeen fields across
     * by getter and setter, in declaration order. Strings and boxed numbers are passed as shared
     * references, which cannot change under the copy because those types are immutable. A field
     * added to the entity reaches the data object only if a matching line is also added here.
     */
    public DataLowTempCageRecordDetail _copyToData(){
        DataLowTempCageRecordDetail data = new DataLowTempCageRecordDetail();
        data.setId(getId());
        data.setHas_error(getHas_error());
        data.setCar_no(getCar_no());
        data.setType_cd(getType_cd());
        data.setTemperature(getTemperature());
        data.setPallet_nums(getPallet_nums());
        data.setMiddle_partition(getMiddle_partition());
        data.setWaterproof_cloth(getWaterproof_cloth());
        data.setWater_leakage(getWater_leakage());
        data.setRemark(getRemark());
        data.setUser(getUser());
        data.setReport_time(getReport_time());
        data.setStation_cd(getStation_cd());
        data.setStation_name(getStation_name());
        data.setError_cd(getError_cd());
        data.setError_descp(getError_descp());
        data.setStation_no(getStation_no());

        return data;
    }
}
