/*
 * One past notice: title, notice time and content, all read-only text. notice_time is kept as a
 * string, not parsed.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataMessageHistory implements Serializable {

    private String title;
    private String notice_time;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getNotice_time() {
        return notice_time;
    }

    public String getContent() {
        return content;
    }
}
