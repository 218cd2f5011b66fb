/*
 * Read-only serializable record of a code, its update_at text, a relation and a type.
 * FinalUpdateDetailEntity holds the same four fields for local storage.
 */
package com.telneza.dlvmanager.data.finalUpdate;

import java.io.Serializable;

public class DataFinalUpdateDetail implements Serializable {

    private String code;
    private String update_at;
    private String relation;
    private String type;

    public String getCode() {
        return code;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public String getRelation() {
        return relation;
    }

    public String getType() {
        return type;
    }
}
