/*
 * Joins one DataDlvGet main record with a list of DataDlvDetail rows under ResultBase. The list
 * may be null as well as empty, so readers should test both.
 */
package com.telneza.dlvmanager.data;

import java.util.List;

public class ResultFullOrderData extends  ResultBase{
    private DataDlvGet maindata;
    private  List<DataDlvDetail> detail;

    public DataDlvGet getMaindata() {
        return maindata;
    }

    public void setMaindata(DataDlvGet maindata) {
        this.maindata = maindata;
    }

    public List<DataDlvDetail> getDetail() {
        return detail;
    }

    public void setDetail(List<DataDlvDetail> detail) {
        this.detail = detail;
    }
}
