/*
 * Serializable bean holding four independent strings, each null until set and package-private, so
 * same-package code can assign them directly as well as through the setters.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataDlvInfoStation implements Serializable {
    String cust_no;
    String cname;
    String cust_type;
    String area_type;

    public String getCust_no() {
        return cust_no;
    }

    public void setCust_no(String cust_no) {
        this.cust_no = cust_no;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCust_type() {
        return cust_type;
    }

    public void setCust_type(String cust_type) {
        this.cust_type = cust_type;
    }

    public String getArea_type() {
        return area_type;
    }

    public void setArea_type(String area_type) {
        this.area_type = area_type;
    }
}
