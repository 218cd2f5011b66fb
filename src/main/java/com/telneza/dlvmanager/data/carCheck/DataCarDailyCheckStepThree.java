/*
 * Holds one selectable error item with a code, a name, an error_id and earlier error text, plus a
 * primitive check flag. clone makes a field-by-field copy, and every field is a String, a Long or
 * a primitive.
 */
package com.telneza.dlvmanager.data.carCheck;

import java.io.Serializable;

public class DataCarDailyCheckStepThree implements Serializable, Cloneable {

    private String cd;
    private String name;
    private Long error_id;
    /**
     * The flag is primitive and starts false, so an item is unchecked until setCheck(true) is
     * called and the flag can never be null.
     */
    private boolean check = false;
    private String olderror;

    public String getCd() {
        return cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getError_id() {
        return error_id;
    }

    public void setError_id(Long error_id) {
        this.error_id = error_id;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getOlderror() {
        return olderror;
    }

    public void setOlderror(String olderror) {
        this.olderror = olderror;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
