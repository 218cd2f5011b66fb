/*
 * Middle level of the checklist: one item with its inspection text, checked state, remarks, image
 * URLs and the DataItemLayer3 options under it. Unlike the read-only response classes, it has
 * setters for checked, m_olderror, remark, newremark, haveimg and options, so answers can be
 * written into a parsed item in place.
 */
package com.telneza.dlvmanager.data.item;

import java.io.Serializable;
import java.util.List;

public class DataItemLayer2 implements Serializable, Cloneable {

    private Long id;
    private String name;
    private String inspection;
    private String checked;
    private String m_olderror;
    private String remark;
    /**
     * newremark and haveimg have setters but no getters in this class.
     */
    private String newremark;
    private String haveimg;
    private List<DataItemLayer3> options;
    private List<String> imgurl;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInspection() {
        return inspection;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public String getM_olderror() {
        return m_olderror;
    }

    public void setM_olderror(String m_olderror) {
        this.m_olderror = m_olderror;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setNewremark(String newremark) {
        this.newremark = newremark;
    }

    public void setHaveimg(String haveimg) {
        this.haveimg = haveimg;
    }

    public List<DataItemLayer3> getOptions() {
        return options;
    }

    /**
     * Replaces the whole list reference; use this on a clone when its options must differ from the
     * original's.
     */
    public void setOptions(List<DataItemLayer3> options) {
        this.options = options;
    }

    public List<String> getImgurl() {
        return imgurl;
    }

    /**
     * Shallow Object.clone: the copy shares the original's options and imgurl list objects.
     * Editing a list on one object therefore changes the other, while setOptions on the copy
     * leaves the original alone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
