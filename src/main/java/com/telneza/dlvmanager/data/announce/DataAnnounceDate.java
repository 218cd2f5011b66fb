/*
 * Carries a single final_time string and serves as the data payload of ResultAnnounceDate.
 */
package com.telneza.dlvmanager.data.announce;

import java.io.Serializable;

public class DataAnnounceDate implements Serializable {

    private String final_time;

    public String getFinal_time() {
        return final_time;
    }

    public void setFinal_time(String final_time) {
        this.final_time = final_time;
    }
}
