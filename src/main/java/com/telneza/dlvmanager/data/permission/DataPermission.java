package com.telneza.dlvmanager.data.permission;

import java.io.Serializable;

/**
 * count is a Long: FragmentMain casts the menu badge value with (long).
 */
public class DataPermission implements Serializable {

    private String permission;
    private String show;
    private Long count;

    public String getPermission() {
        return permission;
    }

    public String getShow() {
        return show;
    }

    public Long getCount() {
        return count;
    }
}
