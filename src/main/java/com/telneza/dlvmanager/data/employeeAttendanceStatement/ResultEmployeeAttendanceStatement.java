/*
 * Wraps a single-statement reply as a response-code string and one DataEmployeeAttendanceStatement
 * payload. Each is a plain nullable property set independently.
 */
package com.telneza.dlvmanager.data.employeeAttendanceStatement;

import com.telneza.dlvmanager.data.ResultBase;

public class ResultEmployeeAttendanceStatement extends ResultBase {
    private String code;
    private DataEmployeeAttendanceStatement data;
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public DataEmployeeAttendanceStatement getData() {
        return data;
    }
    public void setData(DataEmployeeAttendanceStatement data) {
        this.data = data;
    }
}
