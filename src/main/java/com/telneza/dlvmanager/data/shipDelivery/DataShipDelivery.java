/*
 * Holds one ship-delivery record as plain mutable fields with getters and setters, and converts it
 * to a ShipDeliveryEntity through _copyToEntity. The setters do no checking, and every field
 * starts null except isUpload, which starts false. Cloning is shallow, so a copy made by clone
 * shares its imgurl list with the original.
 */
package com.telneza.dlvmanager.data.shipDelivery;

import com.telneza.dlvmanager.database.ShipDeliveryEntity;

import java.io.Serializable;
import java.util.List;

public class DataShipDelivery implements Serializable, Cloneable {

    private Long id;

    private String station_no;

    private String delivery_no;

    private String report_no;

    private String new_report_no;

    private String status;

    private String status_descp;

    private String type;

    private String type_descp;

    private String content;

    private String show_content;

    private String remark;

    private String report_by;

    private String report_at;

    private String created_at;

    /**
     * imgurl and image_count are set separately; nothing here keeps image_count equal to the list
     * size, and only image_count is passed on to the entity.
     */
    private List<String> imgurl;

    private Long image_count;

    /**
     * Starts false; its accessors are isUpload and setUpload, without the usual get prefix.
     */
    private boolean isUpload = false;

    private String updatetime;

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

    public String getReport_no() {
        return report_no;
    }

    public void setReport_no(String report_no) {
        this.report_no = report_no;
    }

    public String getNew_report_no() {
        return new_report_no;
    }

    public void setNew_report_no(String new_report_no) {
        this.new_report_no = new_report_no;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_descp() {
        return status_descp;
    }

    public void setStatus_descp(String status_descp) {
        this.status_descp = status_descp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_descp() {
        return type_descp;
    }

    public void setType_descp(String type_descp) {
        this.type_descp = type_descp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShow_content() {
        return show_content;
    }

    public void setShow_content(String show_content) {
        this.show_content = show_content;
    }

    public String getReport_by() {
        return report_by;
    }

    public void setReport_by(String report_by) {
        this.report_by = report_by;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReport_at() {
        return report_at;
    }

    public void setReport_at(String report_at) {
        this.report_at = report_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public List<String> getImgurl() {
        return imgurl;
    }

    public void setImgurl(List<String> imgurl) {
        this.imgurl = imgurl;
    }

    public Long getImage_count() {
        return image_count;
    }

    public void setImage_count(Long image_count) {
        this.image_count = image_count;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * Object.clone copies field references, so the clone and the original hold the same imgurl
     * list, and a change made through one shows in the other. Because the class implements
     * Cloneable, the declared CloneNotSupportedException is not thrown here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Builds a new entity from nine fields: id, station_no, delivery_no, type, content, remark,
     * report_by, report_at and image_count. report_no, new_report_no, status, the two description
     * fields, show_content, created_at, imgurl, isUpload and updatetime are not set on the entity.
     */
    public ShipDeliveryEntity _copyToEntity(){
        ShipDeliveryEntity entity = new ShipDeliveryEntity();
        entity.setId(this.getId());
        entity.setStation_no(this.getStation_no());
        entity.setDelivery_no(this.getDelivery_no());
        entity.setType(this.getType());
        entity.setContent(this.getContent());
        entity.setRemark(this.getRemark());
        entity.setReport_by(this.getReport_by());
        entity.setReport_at(this.getReport_at());
        entity.setImage_count(this.getImage_count());

        return entity;
    }
}
