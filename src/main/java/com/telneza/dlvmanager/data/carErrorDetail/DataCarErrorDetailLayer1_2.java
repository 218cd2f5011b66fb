/*
 * Serializable group of car errors with a name, remark, image URLs and a list of
 * DataCarErrorDetailLayer2 entries.
 */
package com.telneza.dlvmanager.data.carErrorDetail;

import java.io.Serializable;
import java.util.List;

public class DataCarErrorDetailLayer1_2 implements Serializable {

    private String name;
    private String remark;
    /**
     * Plain URL strings here, unlike the DataImgUrl objects with ids in
     * DataCarErrorDetailLayer1_1.
     */
    private List<String> imgurl;
    private List<DataCarErrorDetailLayer2> list;

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public List<String> getImgurl() {
        return imgurl;
    }

    public List<DataCarErrorDetailLayer2> getList() {
        return list;
    }
}
