/*
 * Holds a car error detail view: one DataCarErrorDetailLayer1_1 header, a list of
 * DataCarErrorDetailLayer1_2 detail rows and a show_update_button string. clone is shallow, so the
 * copy shares the header object and the detail list with the original.
 */
package com.telneza.dlvmanager.data.carErrorDetail;

import java.io.Serializable;
import java.util.List;

public class DataCarErrorDetail implements Serializable, Cloneable {

    /**
     * This is a String rather than a boolean, so nothing here limits which values it can hold.
     */
    private String show_update_button;

    public String getShow_update_button() {
        return show_update_button;
    }

    public void setShow_update_button(String show_update_button) {
        this.show_update_button = show_update_button;
    }

    private DataCarErrorDetailLayer1_1 header;
    private List<DataCarErrorDetailLayer1_2> detail;

    public DataCarErrorDetailLayer1_1 getHeader() {
        return header;
    }

    public void setHeader(DataCarErrorDetailLayer1_1 header) {
        this.header = header;
    }

    public List<DataCarErrorDetailLayer1_2> getDetail() {
        return detail;
    }

    public void setDetail(List<DataCarErrorDetailLayer1_2> detail) {
        this.detail = detail;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
