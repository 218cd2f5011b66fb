/*
 * Pairs one DataDlvCageHeader with a list of DataDlvCageDetail rows and two text flags, on top of
 * ResultBase. It only stores values and checks nothing.
 */
package com.telneza.dlvmanager.data;

import java.util.List;

public class ResultDlvCageDetail extends ResultBase{
    /**
     * dlvcanedit and dlvcanfail are Strings, not booleans, so callers decide by comparing their
     * text, and either may be null.
     */
    String dlvcanedit;
    String dlvcanfail;
    DataDlvCageHeader headerdata;
    List<DataDlvCageDetail> data;

    public String getDlvcanedit() {
        return dlvcanedit;
    }

    public void setDlvcanedit(String dlvcanedit) {
        this.dlvcanedit = dlvcanedit;
    }

    public String getDlvcanfail() {
        return dlvcanfail;
    }

    public void setDlvcanfail(String dlvcanfail) {
        this.dlvcanfail = dlvcanfail;
    }

    public List<DataDlvCageDetail> getData() {
        return data;
    }

    public void setData(List<DataDlvCageDetail> data) {
        this.data = data;
    }

    public DataDlvCageHeader getHeaderdata() {
        return headerdata;
    }

    public void setHeaderdata(DataDlvCageHeader headerdata) {
        this.headerdata = headerdata;
    }
}
