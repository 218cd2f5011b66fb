/*
 * Leaf of the checklist: one selectable option with its error_id and name, plus checked and
 * olderror, which can be set.
 */
package com.telneza.dlvmanager.data.item;

import java.io.Serializable;

public class DataItemLayer3 implements Serializable, Cloneable {

    private Long error_id;
    private String name;
    private String checked;
    private String olderror;

    public Long getError_id() {
        return error_id;
    }

    public String getName() {
        return name;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public String getOlderror() {
        return olderror;
    }

    public void setOlderror(String olderror) {
        this.olderror = olderror;
    }

    /**
     * Shallow Object.clone. Every field is a String or a Long, both immutable, so setting checked
     * or olderror on the copy never touches the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
