/*
 * Carries one attendance statement: an id, a work date, a reason and a signature-file link, all
 * kept as Strings with no parsing or checks.
 */
package com.telneza.dlvmanager.data.employeeAttendanceStatement;

import java.io.Serializable;

public class DataEmployeeAttendanceStatement implements Serializable {
    private String id;
    private String work_date;

    private String reason;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWork_date() {
        return work_date;
    }

    public void setWork_date(String work_date) {
        this.work_date = work_date;
    }

    /**
     * Returns only the work date, which is null when unset, so two statements on the same date
     * print alike.
     */
    @Override
    public String toString(){
        return work_date;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSign_file_link() {
        return sign_file_link;
    }

    public void setSign_file_link(String sign_file_link) {
        this.sign_file_link = sign_file_link;
    }

    private String sign_file_link;


}
