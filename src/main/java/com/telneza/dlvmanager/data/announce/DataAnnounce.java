/*
 * Holds an announcement payload: a showannounce string next to a list of DataAnnounceDetail
 * entries. Both fields are read and written through plain accessors and stay null until set.
 */
package com.telneza.dlvmanager.data.announce;

import java.io.Serializable;
import java.util.List;

public class DataAnnounce implements Serializable {

    private String showannounce;
    private List<DataAnnounceDetail> announce;

    public String getShowannounce() {
        return showannounce;
    }

    public void setShowannounce(String showannounce) {
        this.showannounce = showannounce;
    }

    public List<DataAnnounceDetail> getAnnounce() {
        return announce;
    }

    public void setAnnounce(List<DataAnnounceDetail> announce) {
        this.announce = announce;
    }
}
