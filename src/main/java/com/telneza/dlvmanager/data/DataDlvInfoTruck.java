/*
 * Customer number and name of a truck entry. It has no setters, so values arrive only through
 * deserialization or reflection.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataDlvInfoTruck implements Serializable {

    private String cust_no;
    private String cname;

    public String getCust_no() {
        return cust_no;
    }

    public String getCname() {
        return cname;
    }
}
