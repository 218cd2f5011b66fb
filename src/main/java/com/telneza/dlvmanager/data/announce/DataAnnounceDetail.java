/*
 * Holds one announcement entry as three strings: subject, detail text and updated_at. Instances
 * sit in the list kept by DataAnnounce. The timestamp is stored as raw text, so nothing here
 * parses or checks its format.
 */
package com.telneza.dlvmanager.data.announce;

import java.io.Serializable;

public class DataAnnounceDetail implements Serializable {

    private String announce_subject;
    private String announce_detail;
    private String updated_at;

    public String getAnnounce_subject() {
        return announce_subject;
    }

    public void setAnnounce_subject(String announce_subject) {
        this.announce_subject = announce_subject;
    }

    public String getAnnounce_detail() {
        return announce_detail;
    }

    public void setAnnounce_detail(String announce_detail) {
        this.announce_detail = announce_detail;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
