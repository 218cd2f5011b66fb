/*
 * Holds app-wide static constants: a broadcast action name, menu captions, station types, a server
 * base address, shared date formats, status codes, photo limits, a coordinate pair and request
 * codes.
 */
package com.telneza.dlvmanager.data;

import java.text.SimpleDateFormat;

public final class PublicData {
    public final static String BROADCAST_MESSAGE = "com.telneza.dlvmanager.message";

    public final static String MENU_FUN_DELIVERY ="派車作業";
    public final static String MENU_FUN_REDELIVERY ="補單作業";
    public final static String MENU_FUN_HISTORY ="歷史資料查詢";
    public final static String MENU_FUN_ERRORREPORT ="異常管理";

    public final static String STATION_TYPE_STATION ="STATION";
    public final static String STATION_TYPE_TRANSFER ="TRANSFER";


    public final static String SERVER_URL ="https://delivery-server.example/api/";

    public final static SimpleDateFormat sdfYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
    public final static SimpleDateFormat sdfHHMM = new SimpleDateFormat("HH:mm");
    /**
     * The next pattern has no separators and renders a digits-only string of seventeen characters
     * that sorts in time order.
     */
    public final static SimpleDateFormat sdfYYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final static SimpleDateFormat sdfYYYYMMDDHHMMSSSSS = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    /**
     * Status codes are plain uppercase strings, so comparisons must match case exactly.
     */
    public final static String DLV_STATUS_UNTREATED ="UNTREATED";
    public final static String DLV_STATUS_DISPATCHED ="DISPATCHED";
    public final static String DLV_STATUS_FINISHED ="FINISHED";
    public final static String DLV_STATUS_FAIL ="FAIL";
    public final static String DLV_STATUS_SEND ="SEND";

    public final static int PhotoSize =2048;
    public final static int MaxPhotoCount =5;
    public final static double Default_Lat =  25.059325;
    public final static double Default_Lng = 121.525075;

    /**
     * The codes below take the distinct values 1 to 7, so each returned code maps to exactly one
     * request.
     */
    public static final int ACCESS_FINE_LOCATION_REQUEST = 1;
    public static final int FUN_PHOTO_CAMERA = 2;//拍照回傳
    public static final int FUN_PHOTO_CAMERA_21 = 3;//拍照回傳
    public final static int GALLERY_REQUEST_CODE =4;//相簿回傳

    public final static int PERMISSION_CAMERA =5;//取得相機權限
    public final static int PERMISSION_CAMERA_LOGIN =6;//取得相機權限
    public final static int PERMISSION_WRITE_EXTERNAL_STORAGE =7;//寫入相簿


}
