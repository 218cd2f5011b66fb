/*
 * Top level of a three-level checklist. It holds an id, a name, image URLs and the DataItemLayer2
 * items under it, all through getters only.
 */
package com.telneza.dlvmanager.data.item;

import java.io.Serializable;
import java.util.List;

public class DataItemLayer1 implements Serializable {

    private Long id;
    private String name;
    private List<DataItemLayer2> detail;
    private List<String> imgurl;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<DataItemLayer2> getDetail() {
        return detail;
    }

    public List<String> getImgurl() {
        return imgurl;
    }
}
