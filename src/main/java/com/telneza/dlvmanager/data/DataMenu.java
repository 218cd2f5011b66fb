/*
 * Serializable bean with three private fields; num is an int that reads 0 until set, while enabled
 * is text, so no fixed value is defined here for on or off.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataMenu implements Serializable {
    //功能區
    private  String  function;
    private  int  num;
    private  String  enabled;

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }
}
