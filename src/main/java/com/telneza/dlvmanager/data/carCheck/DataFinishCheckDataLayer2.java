/*
 * Has the same item shape as DataCarDailyCheckStepThree, with cd, name, error_id and olderror.
 * Here, though, checked is a String rather than a boolean, so it is not limited to true or false
 * and may be null. clone copies fields shallowly, and all fields are String or Long values.
 */
package com.telneza.dlvmanager.data.carCheck;

import java.io.Serializable;

public class DataFinishCheckDataLayer2 implements Serializable, Cloneable {

    private String cd;
    private String name;
    private Long error_id;
    private String checked;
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

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
