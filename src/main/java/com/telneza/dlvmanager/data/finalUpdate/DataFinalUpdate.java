/*
 * Groups a list of DataFinalUpdateDetail items under one type code and its description, all as
 * nullable properties with no checks on the list.
 */
package com.telneza.dlvmanager.data.finalUpdate;

import java.io.Serializable;
import java.util.List;

public class DataFinalUpdate implements Serializable {

    private String type;
    private String type_descp;
    /**
     * Whatever list the setter receives is stored as is, so later changes made by the caller to
     * that list show through here.
     */
    private List<DataFinalUpdateDetail> allitem;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_descp() {
        return type_descp;
    }

    public void setType_descp(String type_descp) {
        this.type_descp = type_descp;
    }

    public List<DataFinalUpdateDetail> getAllitem() {
        return allitem;
    }

    public void setAllitem(List<DataFinalUpdateDetail> allitem) {
        this.allitem = allitem;
    }
}
