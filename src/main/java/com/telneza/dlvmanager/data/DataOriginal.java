/*
 * Serializable bean of private string fields plus two lists, data and app_permission, each
 * reachable through its getter and setter. Every accessor stores or returns its own field
 * unchanged, so times such as refresh_time and gps_time are text that callers must parse, and the
 * token strings are kept exactly as set.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;
import java.util.List;

public class DataOriginal implements Serializable {

    private String errorcd;
    private String token_type;
    private String access_token;
    private String refresh_token;
    private String refresh_time;
    private String gps_time;

    public List<DataOriginalData> getData() {
        return data;
    }

    public void setData(List<DataOriginalData> data) {
        this.data = data;
    }

    /**
     * data has no initializer, so getData returns null until setData runs; the getter hands back
     * the stored list itself, so changes made through it alter this object.
     */
    private List<DataOriginalData> data;

    private String userstation_type;

    /**
     * app_permission is likewise null until set, so code checking it should treat null separately
     * from an empty list. When this object is serialized, both lists are written too and must be
     * Serializable instances.
     */
    private List<String> app_permission;
    private String user_time;

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getRefresh_time() {
        return refresh_time;
    }

    public void setRefresh_time(String refresh_time) {
        this.refresh_time = refresh_time;
    }

    public String getGps_time() {
        return gps_time;
    }

    public void setGps_time(String gps_time) {
        this.gps_time = gps_time;
    }

    public String getErrorcd() {
        return errorcd;
    }

    public void setErrorcd(String errorcd) {
        this.errorcd = errorcd;
    }

    public String getUserstation_type() {
        return userstation_type;
    }

    public void setUserstation_type(String userstation_type) {
        this.userstation_type = userstation_type;
    }

    public List<String> getApp_permission() {
        return app_permission;
    }

    public void setApp_permission(List<String> app_permission) {
        this.app_permission = app_permission;
    }

    public String getUser_time() {
        return user_time;
    }

    public void setUser_time(String user_time) {
        this.user_time = user_time;
    }
}
