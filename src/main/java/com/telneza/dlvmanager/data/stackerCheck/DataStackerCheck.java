/*
 * Pairs two DataCarCheck values, daily and monthly, under one object. clone is shallow, so a copy
 * refers to the same two DataCarCheck instances rather than to copies of them.
 */
package com.telneza.dlvmanager.data.stackerCheck;

import com.telneza.dlvmanager.data.carCheck.DataCarCheck;

import java.io.Serializable;

public class DataStackerCheck implements Serializable, Cloneable {

    private DataCarCheck daily;

    private DataCarCheck monthly;

    public DataCarCheck getDaily() {
        return daily;
    }

    public void setDaily(DataCarCheck daily) {
        this.daily = daily;
    }

    public DataCarCheck getMonthly() {
        return monthly;
    }

    public void setMonthly(DataCarCheck monthly) {
        this.monthly = monthly;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
