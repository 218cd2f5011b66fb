/*
 * Serializable bean for one driver entry: string fields for code, name, area, truck company and
 * phone, plus a selected boolean, each with a plain getter and setter.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataDlvInfoDriverData implements Serializable{
    /**
     * selected defaults to false and, being neither transient nor static, is serialized along with
     * the data, so a copy restored from serialization keeps its selection.
     */
    boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDriver_cd() {
        return driver_cd;
    }

    public void setDriver_cd(String driver_cd) {
        this.driver_cd = driver_cd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArea_type_cd() {
        return area_type_cd;
    }

    public void setArea_type_cd(String area_type_cd) {
        this.area_type_cd = area_type_cd;
    }

    public String getArea_type_nm() {
        return area_type_nm;
    }

    public void setArea_type_nm(String area_type_nm) {
        this.area_type_nm = area_type_nm;
    }

    public String getTruck_cmp_no() {
        return truck_cmp_no;
    }

    public void setTruck_cmp_no(String truck_cmp_no) {
        this.truck_cmp_no = truck_cmp_no;
    }

    public String getTruck_cmp_nm() {
        return truck_cmp_nm;
    }

    public void setTruck_cmp_nm(String truck_cmp_nm) {
        this.truck_cmp_nm = truck_cmp_nm;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Declared after their accessors, which Java allows; these are package-private, so other
     * classes in this package can set them without the setters.
     */
    String driver_cd;
    String name;
    String area_type_cd;
    String area_type_nm;
    String truck_cmp_no;
    String truck_cmp_nm;
    String phone;
}
