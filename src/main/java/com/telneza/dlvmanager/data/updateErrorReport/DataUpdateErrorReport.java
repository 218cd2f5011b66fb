/*
 * Serializable response body that holds only a status string, read through getStatus.
 */
package com.telneza.dlvmanager.data.updateErrorReport;

import java.io.Serializable;

public class DataUpdateErrorReport implements Serializable {

    private String status;

    public String getStatus() {
        return status;
    }
}
