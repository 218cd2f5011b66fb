/*
 * Wraps one default car number string, read-only; no stays null unless filled.
 */
package com.telneza.dlvmanager.data.carCheck;

import java.io.Serializable;

public class DataDefaultCarNo implements Serializable {

    private String no;

    public String getNo() {
        return no;
    }
}
