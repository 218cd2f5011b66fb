package com.telneza.dlvmanager.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.utils.Utils;

/**
 * A stored photo. The image is held as a string in img, and the row is tied to its owner through
 * error_no, entityId or lowTempCageRecordEntityId. The value of task decides which PhotoDao
 * queries return the row.
 */
@Entity(tableName = "photes")
public class PhotoEntity {
    /**
     * Boxed so that a new photo can carry null and receive its value from SQLite on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private Long id;
    private String type;
    private String filename;
    /**
     * Holds the whole image encoded as a string, which Utils.convertString2Bmp decodes in
     * copyToData.
     */
    private String img;
    private String error_no;
    private Long error_id;
    private Long lowTempCageRecordEntityId;
    private String url;
    private String task;
    private String user_type;
    private Long entityId;
    private String remark;
    /**
     * Boxed, so a row inserted without this value stores NULL. PhotoDao's delete of rows with
     * count 5 does not match such a row until updateResendCountByFileName sets a number.
     */
    private Integer resend_count;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getError_no() {
        return error_no;
    }

    public void setError_no(String error_no) {
        this.error_no = error_no;
    }

    public Long getError_id() {
        return error_id;
    }

    public void setError_id(Long error_id) {
        this.error_id = error_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getLowTempCageRecordEntityId() {
        return lowTempCageRecordEntityId;
    }

    public void setLowTempCageRecordEntityId(Long lowTempCageRecordEntityId) {
        this.lowTempCageRecordEntityId = lowTempCageRecordEntityId;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getResend_count() {
        return resend_count;
    }

    public void setResend_count(Integer resend_count) {
        this.resend_count = resend_count;
    }

    @Override
    public String toString() {
        // Prints every field except img and url, so logging a row never writes out the encoded
        // image.
        return "PhotoEntity : {" +
                "id = " + id +
                ",type = " + type +
                ",filename = " + filename +
                ",error_no = " + error_no +
                ",error_id = " + error_id +
                ",lowTempCageRecordEntityId = " + lowTempCageRecordEntityId +
                ",task = " + task +
                ",user_type = " + user_type +
                ",entityId = " + entityId +
                ",remark = " + remark +
                ",resend_count = " + resend_count +
                "}";
    }

    public DataPhoto copyToData(){
        DataPhoto data = new DataPhoto();
        // Narrows the Long id to int. A null id throws NullPointerException on unboxing, so only
        // rows that have been inserted and read back can be copied. An id above Integer.MAX_VALUE
        // wraps: for example, 2147483648 becomes -2147483648.
        data.setId(getId().intValue());
        data.setFilename(getFilename());
        // The bitmap is decoded on every call, and the raw string is also copied on the next line,
        // so the DataPhoto holds the image in two forms.
        data.setBitmap(Utils.convertString2Bmp(getImg()));
        data.setType(getType());
        data.setImg(getImg());
        data.setUrl(getUrl());
        data.setError_no(getError_no());
        data.setError_id(getError_id());
        data.setLowTempCageRecordEntityId(getLowTempCageRecordEntityId());
        data.setTask(getTask());
        data.setUser_type(getUser_type());
        data.setEntityId(getEntityId());
        data.setRemark(getRemark());
        // resend_count is not carried over, so the count can only be read from the entity.
        return data;
    }
}
