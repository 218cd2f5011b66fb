package com.telneza.dlvmanager.data;

import java.io.Serializable;

/**
 * Common head of every server response: status false carries a message to show, and logout
 * true means the session is no longer valid.
 */
public class ResultBase implements Serializable {

    private boolean status;
    private boolean logout;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public boolean isLogout() {
        return logout;
    }

    public String getMessage() {
        return message;
    }
}
