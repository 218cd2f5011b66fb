/*
 * Serializable pair of an image id and its URL string, the element type of
 * DataCarErrorDetailLayer1_1's image list.
 */
package com.telneza.dlvmanager.data.carErrorDetail;

import java.io.Serializable;

public class DataImgUrl implements Serializable {

    private Long id;
    private String imgurl;

    public Long getId() {
        return id;
    }

    public String getImgurl() {
        return imgurl;
    }
}
