/*
 * Room row in the shipdelivery table for one report under a generated id: station and delivery
 * numbers, type, content, remark, reporter, report time and image count. Room fills and reads it
 * through the getter and setter pairs. _copyToData turns it into the DataShipDelivery form field
 * for field.
 */
package com.telneza.dlvmanager.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.telneza.dlvmanager.data.shipDelivery.DataShipDelivery;

/**
 * A ship-delivery report saved on the device and not yet sent. report_at is
 * "yyyy-MM-dd HH:mm:ss".
 */
@Entity(tableName = "shipdelivery")
public class ShipDeliveryEntity {
    /**
     * Null for a new report until Room assigns it on insert. _copyToData passes it on, so the data
     * object keeps the row's id.
     */
    @PrimaryKey(autoGenerate = true)
    private Long id;
    private String station_no;
    private String delivery_no;
    private String type;
    private String content;
    private String remark;
    private String report_by;
    private String report_at;
    /**
     * A boxed Long, so a report without a stored count reads as null, and _copyToData passes that
     * null on as is.
     */
    private Long image_count;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStation_no() {
        return station_no;
    }

    public void setStation_no(String station_no) {
        this.station_no = station_no;
    }

    public String getDelivery_no() {
        return delivery_no;
    }

    public void setDelivery_no(String delivery_no) {
        this.delivery_no = delivery_no;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReport_by() {
        return report_by;
    }

    public void setReport_by(String report_by) {
        this.report_by = report_by;
    }

    public String getReport_at() {
        return report_at;
    }

    public void setReport_at(String report_at) {
        this.report_at = report_at;
    }

    public Long getImage_count() {
        return image_count;
    }

    public void setImage_count(Long image_count) {
        this.image_count = image_count;
    }

    /**
     * The mirror of DataShipDelivery._copyToEntity.
     */
    public DataShipDelivery _copyToData() {
        // Every setter takes the matching getter's value unchanged. A field added to the entity
        // has to be added here and in _copyToEntity, or it is dropped when converting in that
        // direction.
        DataShipDelivery data = new DataShipDelivery();
        data.setId(getId());
        data.setStation_no(getStation_no());
        data.setDelivery_no(getDelivery_no());
        data.setType(getType());
        data.setContent(getContent());
        data.setRemark(getRemark());
        data.setReport_by(getReport_by());
        data.setReport_at(getReport_at());
        data.setImage_count(getImage_count());
        // Each call returns a new DataShipDelivery; later changes to it do not touch this entity's
        // fields.
        return data;
    }
}
