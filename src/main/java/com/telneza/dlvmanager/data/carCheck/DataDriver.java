package com.telneza.dlvmanager.data.carCheck;

import java.io.Serializable;

public class DataDriver implements Serializable {

    private String driver_cd;
    private String driver_name;

    public String getDriver_cd() {
        return driver_cd;
    }

    public String getDriver_name() {
        return driver_name;
    }

    /**
     * "code/name" with null parts as empty text, the same text the driver popup writes into the
     * field; callers match the field against it.
     */
    @Override
    public String toString() {
        return (driver_cd == null ? "" : driver_cd) + "/" + (driver_name == null ? "" : driver_name);
    }
}
