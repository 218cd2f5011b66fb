/*
 * Holds two numeric limits as boxed Integers that are null when absent, so reading either into an
 * int without a null check throws.
 */
package com.telneza.dlvmanager.data.imgLimit;

import java.io.Serializable;

public class DataImgLimit implements Serializable {
    private Integer imglimit;
    private Integer postwords;
    // 措施異動拍攝照片限制個數
    // 措施異動可執行字數

    public Integer getImglimit() {
        return imglimit;
    }

    public void setImglimit(Integer imglimit) {
        this.imglimit = imglimit;
    }

    public Integer getPostwords() {
        return postwords;
    }

    public void setPostwords(Integer postwords) {
        this.postwords = postwords;
    }
}
