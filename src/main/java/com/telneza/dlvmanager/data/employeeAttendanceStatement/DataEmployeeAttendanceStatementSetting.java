/*
 * Read-only serializable settings with alert and note text and a remain count.
 */
package com.telneza.dlvmanager.data.employeeAttendanceStatement;

import java.io.Serializable;

public class DataEmployeeAttendanceStatementSetting implements Serializable {

    private String alert;
    private String note;
    /**
     * A boxed Integer: remain can be null, so check it before unboxing to int.
     */
    private Integer remain;

    public String getAlert() {
        return alert;
    }

    public String getNote() {
        return note;
    }

    public Integer getRemain() {
        return remain;
    }
}
