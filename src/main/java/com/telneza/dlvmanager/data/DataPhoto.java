package com.telneza.dlvmanager.data;

import android.graphics.Bitmap;

import com.telneza.dlvmanager.database.PhotoEntity;

import java.io.Serializable;

/**
 * A photo on screen: bitmap is what is shown, img its encoded string for upload and storage,
 * url a server copy. bitmap is transient because a Bitmap is not Serializable; a copy passed
 * through a Bundle keeps img and url only. id 0 means a photo not stored yet.
 */
public class DataPhoto implements Serializable, Cloneable {

    private int id;
    private String url;
    private transient Bitmap bitmap;
    private String img;
    private String filename;
    private String fn;
    private String type;
    private String task;
    private String error_no;
    private Long error_id;
    private Long lowTempCageRecordEntityId;
    private String user_type;
    private Long entityId;
    private String remark;
    private Long file_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public void setError_no(String error_no) {
        this.error_no = error_no;
    }

    public void setError_id(Long error_id) {
        this.error_id = error_id;
    }

    public void setLowTempCageRecordEntityId(Long lowTempCageRecordEntityId) {
        this.lowTempCageRecordEntityId = lowTempCageRecordEntityId;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getFile_id() {
        return file_id;
    }

    public void setFile_id(Long file_id) {
        this.file_id = file_id;
    }

    /**
     * The mirror of PhotoEntity.copyToData. A photo not stored yet (id 0) leaves the entity's id
     * null, so Room gives the new row its own id instead of replacing row 0.
     */
    public PhotoEntity copyToEntity() {
        PhotoEntity entity = new PhotoEntity();
        if (id != 0) {
            entity.setId((long) id);
        }
        entity.setType(type);
        entity.setFilename(filename);
        entity.setImg(img);
        entity.setUrl(url);
        entity.setError_no(error_no);
        entity.setError_id(error_id);
        entity.setLowTempCageRecordEntityId(lowTempCageRecordEntityId);
        entity.setTask(task);
        entity.setUser_type(user_type);
        entity.setEntityId(entityId);
        entity.setRemark(remark);
        return entity;
    }

    /**
     * A shallow copy: the clone shares the same Bitmap.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
