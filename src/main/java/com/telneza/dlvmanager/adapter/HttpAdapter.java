/*
 * Turns each backend operation into one blocking HTTP POST and turns the JSON answer into a result
 * object. Each endpoint method passes its endpoint name, its result class and alternating field
 * names and values to post. post builds a UTF-8 form body through addField, sends it with the
 * stored Authorization value and parses a 2xx answer with one shared Gson. Any failure, from a bad
 * field to a timeout, a non-2xx code or unreadable JSON, comes back as null, so callers must test
 * for null before reading status. The token is read from the saved login when the adapter is
 * built.
 */
package com.telneza.dlvmanager.adapter;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telneza.dlvmanager.data.DataDlvGet;
import com.telneza.dlvmanager.data.DataDlvStationCageSend;
import com.telneza.dlvmanager.data.DataLogin;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.PublicData;
import com.telneza.dlvmanager.data.ResultAppCheck;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.ResultCarGps;
import com.telneza.dlvmanager.data.ResultCreateDlvInfo;
import com.telneza.dlvmanager.data.ResultDlvCageDetail;
import com.telneza.dlvmanager.data.ResultDlvEdit;
import com.telneza.dlvmanager.data.ResultDlvGet;
import com.telneza.dlvmanager.data.ResultDlvStationCage;
import com.telneza.dlvmanager.data.ResultDlvStore;
import com.telneza.dlvmanager.data.ResultErrorData;
import com.telneza.dlvmanager.data.ResultErrorNo;
import com.telneza.dlvmanager.data.ResultImgGet;
import com.telneza.dlvmanager.data.ResultLogin;
import com.telneza.dlvmanager.data.ResultMessageHistory;
import com.telneza.dlvmanager.data.ResultRepairDescp;
import com.telneza.dlvmanager.data.announce.ResultAnnouce;
import com.telneza.dlvmanager.data.carCheck.DataCarCheck;
import com.telneza.dlvmanager.data.carCheck.DataDriver;
import com.telneza.dlvmanager.data.carCheck.ResultCarCheck;
import com.telneza.dlvmanager.data.carCheck.ResultDefaultCarNo;
import com.telneza.dlvmanager.data.carCheck.ResultDriverList;
import com.telneza.dlvmanager.data.carError.ResultCarError;
import com.telneza.dlvmanager.data.carErrorDetail.ResultCarErrorDetail;
import com.telneza.dlvmanager.data.carList.ResultCarList;
import com.telneza.dlvmanager.data.carManage.ResultCarManage;
import com.telneza.dlvmanager.data.employeeAttendanceStatement.ResultEmployeeAttendanceStatement;
import com.telneza.dlvmanager.data.employeeAttendanceStatement.ResultEmployeeAttendanceStatementList;
import com.telneza.dlvmanager.data.finalUpdate.DataFinalUpdateDetail;
import com.telneza.dlvmanager.data.finalUpdate.ResultFinalUpdate;
import com.telneza.dlvmanager.data.imgLimit.ResultImgLimit;
import com.telneza.dlvmanager.data.item.DataItem;
import com.telneza.dlvmanager.data.item.ResultItem;
import com.telneza.dlvmanager.data.lockedCarList.ResultLockedCarList;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageRecordDetail;
import com.telneza.dlvmanager.data.lowTempCageRecord.ResultLowTempCageInit;
import com.telneza.dlvmanager.data.lowTempCageRecord.ResultLowTempCageRecord;
import com.telneza.dlvmanager.data.permission.ResultPermission;
import com.telneza.dlvmanager.data.shipDelivery.DataShipDelivery;
import com.telneza.dlvmanager.data.shipDelivery.ResultPhotoUrl;
import com.telneza.dlvmanager.data.shipDelivery.ResultShipDelivery;
import com.telneza.dlvmanager.data.stackerCheck.ResultStackerCheck;
import com.telneza.dlvmanager.data.stackerList.ResultStackerList;
import com.telneza.dlvmanager.data.temperatureRange.ResultTemperatureRange;
import com.telneza.dlvmanager.data.updateErrorReport.ResultUpdateErrorReport;
import com.telneza.dlvmanager.database.PhotoEntity;
import com.telneza.dlvmanager.utils.Utils;

import org.json.JSONObject;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Synchronous client of the delivery backend; call it off the main thread. Every method POSTs
 * its arguments as a form to the server address plus the method's own name and returns the
 * answer parsed into the Result class, or null when the request fails (stubs/WIRE.md).
 * The server address is PublicData.SERVER_URL unless the system property dlv.server.url names
 * another.
 */
public class HttpAdapter {
    private static final String TAG = "HttpAdapter";
    // Passed as a field name, sends the following object as its own fields.
    private static final String AS_FIELDS = null;
    /**
     * Gson instances are thread-safe, so this one serves every adapter and thread.
     */
    private static final Gson GSON = new Gson();

    /**
     * The full header value: the token type, a space, then the token, such as Bearer abc. Null
     * sends no Authorization header.
     */
    private String accessToken;

    public HttpAdapter(Context context) {
        // A null context, or a saved login without an access token, leaves the header unset.
        if (context != null) {
            DataLogin dataLogin = new LocalSet(context).getDataLogin();
            if (dataLogin != null && dataLogin.getOriginal() != null && dataLogin.getOriginal().getAccess_token() != null)
                accessToken = dataLogin.getOriginal().getToken_type() + " " + dataLogin.getOriginal().getAccess_token();
        }
    }

    public void setAccessToken(String accessToken) {
        // Replaces the value read from the saved login. It must already include the token type,
        // and null removes the header.
        this.accessToken = accessToken;
    }

    /**
     * POSTs name/value pairs to base + method. Strings and numbers go as their text, lists as
     * JSON array text, and an object named AS_FIELDS as one field per non-null member.
     */
    private <T> T post(String method, Class<T> resultClass, Object... fields) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Arguments are read as name/value pairs, and a trailing name with no value is
            // ignored, so 5 arguments send 2 fields. Names are cast to String, so a name of any
            // other type throws and the call returns null.
            for (int i = 0; i + 1 < fields.length; i += 2)
                addField(body, (String) fields[i], fields[i + 1]);
            // The system property is read on every call, so changing it redirects later requests.
            String base = System.getProperty("dlv.server.url", PublicData.SERVER_URL);
            // Exactly one slash joins base and method, so a base ending in api or in api/ both
            // give api/login.
            conn = (HttpURLConnection) new URL(base.endsWith("/") ? base + method : base + "/" + method).openConnection();
            // In milliseconds: 15 s to connect and 60 s between reads. A timeout is caught below
            // and returns null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            if (accessToken != null)
                conn.setRequestProperty("Authorization", accessToken);
            // Writing the body sends the request, and the stream is closed before the response is
            // read.
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.toString().getBytes("UTF-8"));
            }
            // Integer division keeps only the hundreds digit, so 200 to 299 pass, while 404 gives
            // 4 and returns null.
            if (conn.getResponseCode() / 100 != 2) {
                Log.d(TAG, method + ": HTTP " + conn.getResponseCode());
                return null;
            }
            try (Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                // Gson fills only the result fields whose names match JSON keys, and a malformed
                // body throws and yields null.
                return GSON.fromJson(reader, resultClass);
            }
        } catch (Exception e) {
            Log.d(TAG, method + ": " + e);
            return null;
        } finally {
            // Runs on every path, the early null returns included.
            if (conn != null)
                conn.disconnect();
        }
    }

    private void addField(StringBuilder body, String name, Object value) throws Exception {
        // A null value drops the field entirely rather than sending it empty.
        if (value == null)
            return;
        // An org.json JSONObject is parsed from its own JSON text rather than reflected over by
        // Gson. A Gson JsonElement is used as it is, and any other value is converted by Gson.
        JsonElement element = value instanceof JSONObject ? JsonParser.parseString(value.toString())
                : value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
        // A value whose tree is JSON null is skipped the same way.
        if (element.isJsonNull())
            return;
        // Compared by reference, and AS_FIELDS is null, so any null name spreads the value's
        // members. Each member goes through addField again, so null members are dropped and nested
        // objects become JSON text. A value that is not a JSON object throws here, and the whole
        // call returns null.
        if (name == AS_FIELDS) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet())
                addField(body, entry.getKey(), entry.getValue());
            return;
        }
        if (body.length() > 0)
            body.append('&');
        // Primitives send their plain text, so int 3 becomes 3 and true becomes true, while arrays
        // and objects send JSON text. URLEncoder turns spaces into + and brackets into percent
        // codes, so error_no E1 with ids 1 and 2 gives error_no=E1&error_ids=%5B1%2C2%5D.
        body.append(URLEncoder.encode(name, "UTF-8")).append('=')
                .append(URLEncoder.encode(element.isJsonPrimitive() ? element.getAsString() : element.toString(), "UTF-8"));
    }

    // 登入、公告、權限
    public ResultAppCheck appCheck(String app_ver) {
        return post("appCheck", ResultAppCheck.class, "app_ver", app_ver);
    }

    public ResultLogin login(String account, String password, String reg_id) {
        // The credentials go as plain form fields in the body, and a null reg_id is left out.
        return post("login", ResultLogin.class, "account", account, "password", password, "reg_id", reg_id);
    }

    public ResultBase logout() {
        // Sends no fields; only the Authorization header names the session, so an adapter built
        // without a token sends an empty request.
        return post("logout", ResultBase.class);
    }

    public ResultCreateDlvInfo createDlvInfo() {
        return post("createDlvInfo", ResultCreateDlvInfo.class);
    }

    public ResultPermission getPermission() {
        return post("getPermission", ResultPermission.class);
    }

    public ResultPermission getPermissionStep2(String permission) {
        return post("getPermissionStep2", ResultPermission.class, "permission", permission);
    }

    public ResultAnnouce getAnnouce() {
        return post("getAnnouce", ResultAnnouce.class);
    }

    public ResultBase updateUserReadTime() {
        return post("updateUserReadTime", ResultBase.class);
    }

    public ResultMessageHistory messageHistory() {
        return post("messageHistory", ResultMessageHistory.class);
    }

    public ResultEmployeeAttendanceStatementList getEmployeeAttendanceStatement() {
        return post("getEmployeeAttendanceStatement", ResultEmployeeAttendanceStatementList.class);
    }

    public ResultEmployeeAttendanceStatement uploadEmployeeAttendanceStatement(JSONObject statement) {
        // Each non-null key of the JSONObject becomes its own form field.
        return post("uploadEmployeeAttendanceStatement", ResultEmployeeAttendanceStatement.class, AS_FIELDS, statement);
    }

    // 派車
    public ResultDlvGet dlvgetuser(int type, String ord_no) {
        // The int type goes as its decimal text.
        return post("dlvgetuser", ResultDlvGet.class, "type", type, "ord_no", ord_no);
    }

    public ResultDlvGet dlvGetRepair() {
        return post("dlvGetRepair", ResultDlvGet.class);
    }

    public ResultDlvStore dlvStore(String pick_cust_no, String car_no, String exchangecar, String nightcarryon, String lastcar,
                                   String cntr_no, String dlv_cust_no, String oneday_arrive, String overtimebill,
                                   String repair_status, String departure_date) {
        // Eleven separate string fields; any null argument is left out of the body.
        return post("dlvStore", ResultDlvStore.class, "pick_cust_no", pick_cust_no, "car_no", car_no,
                "exchangecar", exchangecar, "nightcarryon", nightcarryon, "lastcar", lastcar, "cntr_no", cntr_no,
                "dlv_cust_no", dlv_cust_no, "oneday_arrive", oneday_arrive, "overtimebill", overtimebill,
                "repair_status", repair_status, "departure_date", departure_date);
    }

    public ResultDlvEdit dlvedit(DataDlvGet order) {
        // The order's non-null members are sent as fields under their Gson names.
        return post("dlvedit", ResultDlvEdit.class, AS_FIELDS, order);
    }

    public ResultBase dlvCar(String ord_no, String sn_no) {
        return post("dlvCar", ResultBase.class, "ord_no", ord_no, "sn_no", sn_no);
    }

    public ResultBase sendCar(String ord_no, String sn_no) {
        return post("sendCar", ResultBase.class, "ord_no", ord_no, "sn_no", sn_no);
    }

    public ResultBase dlvFail(String ord_no) {
        return post("dlvFail", ResultBase.class, "ord_no", ord_no);
    }

    public ResultDlvCageDetail dlvCageDetail(String ord_no, String ord_id, String listflag) {
        return post("dlvCageDetail", ResultDlvCageDetail.class, "ord_no", ord_no, "ord_id", ord_id, "listflag", listflag);
    }

    public ResultBase dlvDetailFail(String ord_id, String detail_id, String station_cd, String station_nm) {
        return post("dlvDetailFail", ResultBase.class, "ord_id", ord_id, "detail_id", detail_id,
                "station_cd", station_cd, "station_nm", station_nm);
    }

    public ResultDlvStationCage dlvDetail(String id, String ord_no, String station_cd, String station_nm, String remark,
                                          int re_un_pallet, int un_lowtempcage, int re_un_normalcage, int re_un_lowtempcage,
                                          int un_normalcage, int un_pallet, List<DataDlvStationCageSend> cart_list) {
        // The six counts go as number text, and cart_list goes as one field holding the JSON array
        // of its entries.
        return post("dlvDetail", ResultDlvStationCage.class, "id", id, "ord_no", ord_no, "station_cd", station_cd,
                "station_nm", station_nm, "remark", remark, "re_un_pallet", re_un_pallet, "un_lowtempcage", un_lowtempcage,
                "re_un_normalcage", re_un_normalcage, "re_un_lowtempcage", re_un_lowtempcage,
                "un_normalcage", un_normalcage, "un_pallet", un_pallet, "cart_list", cart_list);
    }

    public ResultBase updateSnNo(String cageid, String sn_no) {
        return post("updateSnNo", ResultBase.class, "cageid", cageid, "sn_no", sn_no);
    }

    public ResultBase detailArrive(String ord_no, String station_cd, String relay_by, String lat, String lng) {
        // The coordinates are passed as strings and sent unchanged.
        return post("detailArrive", ResultBase.class, "ord_no", ord_no, "station_cd", station_cd,
                "relay_by", relay_by, "lat", lat, "lng", lng);
    }

    public ResultCarGps getCarGps(String ord_no, String car_no) {
        return post("getCarGps", ResultCarGps.class, "ord_no", ord_no, "car_no", car_no);
    }

    public ResultErrorData getErrorData() {
        return post("getErrorData", ResultErrorData.class);
    }

    public ResultImgGet imgGet(String ord_no, String station_cd) {
        return post("imgGet", ResultImgGet.class, "ord_no", ord_no, "station_cd", station_cd);
    }

    public ResultBase errorReport(String detail_id, String error_cd, String error_nm, String error_remark) {
        return post("errorReport", ResultBase.class, "detail_id", detail_id, "error_cd", error_cd,
                "error_nm", error_nm, "error_remark", error_remark);
    }

    public ResultBase uploadimg(String ord_id, String station_cd, DataPhoto photo) {
        // Fills img from the bitmap when only a bitmap is set, which changes the caller's object;
        // with both null no img field is sent. A null photo throws here, outside post's catch.
        if (photo.getImg() == null && photo.getBitmap() != null)
            photo.setImg(Utils.Bitmap2String(photo.getBitmap()));
        // ord_id and station_cd come first in the body, followed by the photo's members.
        return post("uploadimg", ResultBase.class, "ord_id", ord_id, "station_cd", station_cd, AS_FIELDS, photo);
    }

    public ResultBase delImg(String id) {
        return post("delImg", ResultBase.class, "id", id);
    }

    public ResultBase repairProcess(String ord_id, String descp) {
        return post("repairProcess", ResultBase.class, "ord_id", ord_id, "descp", descp);
    }

    public ResultRepairDescp getRepairDescp(String ord_id) {
        return post("getRepairDescp", ResultRepairDescp.class, "ord_id", ord_id);
    }

    // 異常包裹
    public ResultImgLimit getGoodsDeliveryImgLimit() {
        return post("getGoodsDeliveryImgLimit", ResultImgLimit.class);
    }

    public ResultShipDelivery getShipDelivery(String type) {
        return post("getShipDelivery", ResultShipDelivery.class, "type", type);
    }

    public ResultShipDelivery getShipDeliveryByCondition(String content, String station_no, String delivery_no,
                                                         String start_date, String end_date, String type) {
        return post("getShipDeliveryByCondition", ResultShipDelivery.class, "content", content, "station_no", station_no,
                "delivery_no", delivery_no, "start_date", start_date, "end_date", end_date, "type", type);
    }

    public ResultErrorNo createShipDeliveryData(DataShipDelivery report) {
        return post("createShipDeliveryData", ResultErrorNo.class, AS_FIELDS, report);
    }

    public ResultBase updateShipDelivery(DataShipDelivery report) {
        return post("updateShipDelivery", ResultBase.class, AS_FIELDS, report);
    }

    public ResultBase deleteShipDelivery(String report_no) {
        return post("deleteShipDelivery", ResultBase.class, "report_no", report_no);
    }

    public ResultPhotoUrl getShipDeliveryPhotoUrl(String report_no) {
        return post("getShipDeliveryPhotoUrl", ResultPhotoUrl.class, "report_no", report_no);
    }

    public ResultBase uploadPhotoForShipDelivery(PhotoEntity photo) {
        // Each non-null member of the stored row becomes a form field; MainActivity's upload chain
        // calls this and the three other photo uploads.
        return post("uploadPhotoForShipDelivery", ResultBase.class, AS_FIELDS, photo);
    }

    public ResultBase addCrashLog(String log) {
        // The whole log goes as one field, encoded into the form body.
        return post("addCrashLog", ResultBase.class, "log", log);
    }

    // 低溫籠車
    public ResultLowTempCageInit getLowTempCageInit() {
        // MainActivity.startSetting calls this on a background thread.
        return post("getLowTempCageInit", ResultLowTempCageInit.class);
    }

    public ResultLowTempCageRecord getLowTempCageHistory() {
        return post("getLowTempCageHistory", ResultLowTempCageRecord.class);
    }

    public ResultImgLimit getLowTempCageImgLimit() {
        return post("getLowTempCageImgLimit", ResultImgLimit.class);
    }

    public ResultTemperatureRange getTemperatureRange() {
        return post("getTemperatureRange", ResultTemperatureRange.class);
    }

    public ResultErrorNo createLowTempCageData(DataLowTempCageRecordDetail record) {
        return post("createLowTempCageData", ResultErrorNo.class, AS_FIELDS, record);
    }

    public ResultLowTempCageRecord getLowTempCageManage() {
        return post("getLowTempCageManage", ResultLowTempCageRecord.class);
    }

    public ResultBase updateLowTempCageManage(String error_no, String remark, String status) {
        return post("updateLowTempCageManage", ResultBase.class, "error_no", error_no, "remark", remark, "status", status);
    }

    public ResultBase uploadPhotoForLowTempCage(PhotoEntity photo) {
        // Used by the lowTempCage upload chain in MainActivity.
        return post("uploadPhotoForLowTempCage", ResultBase.class, AS_FIELDS, photo);
    }

    // 車輛檢查
    public ResultCarList getCarList() {
        return post("getCarList", ResultCarList.class);
    }

    public ResultDriverList getDriverList() {
        return post("getDriverList", ResultDriverList.class);
    }

    public ResultDefaultCarNo getDefaultCarNoOrStackerNo(String type) {
        return post("getDefaultCarNoOrStackerNo", ResultDefaultCarNo.class, "type", type);
    }

    public ResultCarCheck getCarCheckItem(String car_no, DataDriver driver) {
        // car_no comes first, followed by the driver's non-null members as separate fields.
        return post("getCarCheckItem", ResultCarCheck.class, "car_no", car_no, AS_FIELDS, driver);
    }

    public ResultFinalUpdate getFinalUpdate(String car_no) {
        return post("getFinalUpdate", ResultFinalUpdate.class, "car_no", car_no);
    }

    public ResultItem getItemData(DataFinalUpdateDetail template) {
        return post("getItemData", ResultItem.class, AS_FIELDS, template);
    }

    public ResultBase checkMileByCarNo(String car_no, String milage) {
        return post("checkMileByCarNo", ResultBase.class, "car_no", car_no, "milage", milage);
    }

    public ResultErrorNo updateCarCheckDaily(DataCarCheck check, DataItem item) {
        // Both objects are flattened into one body in order, check first; if they share a member
        // name, both values are sent.
        return post("updateCarCheckDaily", ResultErrorNo.class, AS_FIELDS, check, AS_FIELDS, item);
    }

    public ResultErrorNo updateCarCheckReport(DataCarCheck check, DataItem item) {
        return post("updateCarCheckReport", ResultErrorNo.class, AS_FIELDS, check, AS_FIELDS, item);
    }

    // 車輛異常、管理、解鎖
    public ResultCarError getCarError(String status, String station_cd, String car_no) {
        return post("getCarError", ResultCarError.class, "status", status, "station_cd", station_cd, "car_no", car_no);
    }

    public ResultCarErrorDetail getCarErrorDetail(String error_no) {
        return post("getCarErrorDetail", ResultCarErrorDetail.class, "error_no", error_no);
    }

    public ResultBase processError(String error_no) {
        return post("processError", ResultBase.class, "error_no", error_no);
    }

    public ResultBase updateCarStatus(String car_no, String status) {
        return post("updateCarStatus", ResultBase.class, "car_no", car_no, "status", status);
    }

    public ResultBase updateCarStatus(String car_no) {
        // Same endpoint as the two-argument form, but with no status field.
        return post("updateCarStatus", ResultBase.class, "car_no", car_no);
    }

    public ResultUpdateErrorReport updateErrorReport(String error_no, List<Long> error_ids) {
        // error_ids goes as one JSON array field, such as [3,5].
        return post("updateErrorReport", ResultUpdateErrorReport.class, "error_no", error_no, "error_ids", error_ids);
    }

    public ResultBase updateCarErrorRemark(String error_no, String remark) {
        return post("updateCarErrorRemark", ResultBase.class, "error_no", error_no, "remark", remark);
    }

    public ResultBase deletePhotoForCarError(Long file_id) {
        // A Long goes as its number text, and a null id drops the field.
        return post("deletePhotoForCarError", ResultBase.class, "file_id", file_id);
    }

    public ResultBase uploadPhotoForCarError(PhotoEntity photo) {
        // Used by the carCheck upload chain in MainActivity.
        return post("uploadPhotoForCarError", ResultBase.class, AS_FIELDS, photo);
    }

    public ResultCarManage getCarManage(String station_cd, String car_no) {
        return post("getCarManage", ResultCarManage.class, "station_cd", station_cd, "car_no", car_no);
    }

    public ResultBase updateCarStatusMulti(List<String> car_nos) {
        // All the car numbers go in one field as a JSON array of strings, such as ["A1","B2"].
        return post("updateCarStatusMulti", ResultBase.class, "car_nos", car_nos);
    }

    public ResultLockedCarList getLockedCarList(String station_cd, String car_no) {
        return post("getLockedCarList", ResultLockedCarList.class, "station_cd", station_cd, "car_no", car_no);
    }

    public ResultBase unlockCarNo(String car_no) {
        return post("unlockCarNo", ResultBase.class, "car_no", car_no);
    }

    public ResultCarErrorDetail getErrorDetailByCarNo(String car_no) {
        return post("getErrorDetailByCarNo", ResultCarErrorDetail.class, "car_no", car_no);
    }

    // 堆高機
    public ResultStackerList getStackerList() {
        return post("getStackerList", ResultStackerList.class);
    }

    public ResultStackerCheck getStackerCheckItem(String car_no) {
        return post("getStackerCheckItem", ResultStackerCheck.class, "car_no", car_no);
    }

    public ResultErrorNo updateStackerCheckDaily(DataCarCheck check, DataItem item, String check_type) {
        // check_type follows the two flattened objects as an ordinary field.
        return post("updateStackerCheckDaily", ResultErrorNo.class, AS_FIELDS, check, AS_FIELDS, item, "check_type", check_type);
    }

    public ResultErrorNo updateStackerCheckReport(DataCarCheck check, DataItem item) {
        return post("updateStackerCheckReport", ResultErrorNo.class, AS_FIELDS, check, AS_FIELDS, item);
    }

    public ResultCarError getStackerError(String status, String station_cd, String car_no) {
        // Same status, station and car filters as getCarError, answered in the same result class.
        return post("getStackerError", ResultCarError.class, "status", status, "station_cd", station_cd, "car_no", car_no);
    }

    public ResultCarErrorDetail getStackerErrorDetail(String error_no) {
        return post("getStackerErrorDetail", ResultCarErrorDetail.class, "error_no", error_no);
    }

    public ResultBase processStackerError(String error_no) {
        return post("processStackerError", ResultBase.class, "error_no", error_no);
    }

    public ResultBase updateStackerStatus(String car_no, String status) {
        return post("updateStackerStatus", ResultBase.class, "car_no", car_no, "status", status);
    }

    public ResultBase updateStackerStatus(String car_no) {
        // Same endpoint as the two-argument form, but with no status field.
        return post("updateStackerStatus", ResultBase.class, "car_no", car_no);
    }

    public ResultUpdateErrorReport updateStackerErrorReport(String error_no, List<Long> error_ids) {
        return post("updateStackerErrorReport", ResultUpdateErrorReport.class, "error_no", error_no, "error_ids", error_ids);
    }

    public ResultBase updateStackerErrorRemark(String error_no, String remark) {
        return post("updateStackerErrorRemark", ResultBase.class, "error_no", error_no, "remark", remark);
    }

    public ResultBase deletePhotoForStackerError(Long file_id) {
        return post("deletePhotoForStackerError", ResultBase.class, "file_id", file_id);
    }

    public ResultBase uploadPhotoForStackerError(PhotoEntity photo) {
        // Used by the stackerCheck upload chain in MainActivity.
        return post("uploadPhotoForStackerError", ResultBase.class, AS_FIELDS, photo);
    }

    public ResultCarManage getStackerManage(String station_cd, String car_no) {
        return post("getStackerManage", ResultCarManage.class, "station_cd", station_cd, "car_no", car_no);
    }

    public ResultBase updateStackerStatusMulti(List<String> car_nos) {
        // Same list encoding as updateCarStatusMulti.
        return post("updateStackerStatusMulti", ResultBase.class, "car_nos", car_nos);
    }
}
