/*
 * Serializable, cloneable holder of a type string, a boxed error_id and a DataPhoto list that
 * starts empty.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataPhotoList implements Serializable, Cloneable {
    private String type;
    /**
     * error_id is a Long, so it can be null; unboxing it to long while unset throws
     * NullPointerException.
     */
    private Long error_id;
    private List<DataPhoto> photoList = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getError_id() {
        return error_id;
    }

    public void setError_id(Long error_id) {
        this.error_id = error_id;
    }

    public List<DataPhoto> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<DataPhoto> photoList) {
        this.photoList = photoList;
    }

    /**
     * super.clone copies field values only, so the clone shares the same photoList object: adding
     * a photo to one shows up in the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
