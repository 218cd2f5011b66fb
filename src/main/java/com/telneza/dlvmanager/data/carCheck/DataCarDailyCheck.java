/*
 * One daily check entry: its id, the linked error_id and a remark. The ids are boxed Long, so
 * either can be null, unlike an int.
 */
package com.telneza.dlvmanager.data.carCheck;

import java.io.Serializable;

public class DataCarDailyCheck implements Serializable {

    private Long id;
    private Long error_id;
    private String remark;

    public Long getId() {
        return id;
    }

    public Long getError_id() {
        return error_id;
    }

    public String getRemark() {
        return remark;
    }
}
