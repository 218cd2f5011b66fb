/*
 * Wraps a statement-list reply with a response code and three payloads: a list of statements in
 * data, a list of strings in data2, and a DataEmployeeAttendanceStatementSetting in data3. The
 * payloads are set independently, and nothing here links their lengths or contents.
 */
package com.telneza.dlvmanager.data.employeeAttendanceStatement;

import com.telneza.dlvmanager.data.ResultBase;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable is declared here as well, so every field must itself be serializable for the whole
 * object to be written out.
 */
public class ResultEmployeeAttendanceStatementList extends ResultBase implements Serializable {
    private String code;
    private List<DataEmployeeAttendanceStatement> data;
    private List<String> data2;
    private DataEmployeeAttendanceStatementSetting data3;
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public List<DataEmployeeAttendanceStatement> getData() {
        return data;
    }
    public void setData(List<DataEmployeeAttendanceStatement> data) {
        this.data = data;
    }

    public List<String> getData2() {
        return data2;
    }

    public void setData2(List<String> data2) {
        this.data2 = data2;
    }

    public DataEmployeeAttendanceStatementSetting getData3() {
        return data3;
    }

    public void setData3(DataEmployeeAttendanceStatementSetting data3) {
        this.data3 = data3;
    }
}
