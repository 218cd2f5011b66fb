/*
 * Wraps one list of stacker strings; clone is shallow, so the clone and the original share the
 * same list instance.
 */
package com.telneza.dlvmanager.data.stackerList;

import java.io.Serializable;
import java.util.List;

public class DataStackerList implements Serializable, Cloneable {

    private List<String> stacker;

    public List<String> getStacker() {
        return stacker;
    }

    public void setStacker(List<String> stacker) {
        this.stacker = stacker;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
