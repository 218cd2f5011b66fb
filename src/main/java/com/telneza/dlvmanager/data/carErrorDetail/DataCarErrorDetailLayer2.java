/*
 * Read-only serializable entry in DataCarErrorDetailLayer1_2's list: error id, name, error type
 * and status text.
 */
package com.telneza.dlvmanager.data.carErrorDetail;

import java.io.Serializable;

public class DataCarErrorDetailLayer2 implements Serializable {

    /**
     * A boxed Long, so it is null when absent.
     */
    private Long error_id;
    private String name;
    private String error_type;
    private String status_desc;

    public Long getError_id() {
        return error_id;
    }

    public String getName() {
        return name;
    }

    public String getError_type() {
        return error_type;
    }

    public String getStatus_desc() {
        return status_desc;
    }
}
