/*
 * Login payload that wraps the DataOriginal block, exposed read-only.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;

public class DataLogin implements Serializable {

    private DataOriginal original;

    public DataOriginal getOriginal() {
        return original;
    }
}
