/*
 * Read-only repair note: a description, an error description, the reviewer and the review date.
 * The date is held as text rather than parsed.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataRepairDescp implements Serializable {

    private String descp;
    private String errordescp;
    private String reviewer;
    private String review_date;

    public String getDescp() {
        return descp;
    }

    public String getErrordescp() {
        return errordescp;
    }

    public String getReviewer() {
        return reviewer;
    }

    public String getReview_date() {
        return review_date;
    }
}
