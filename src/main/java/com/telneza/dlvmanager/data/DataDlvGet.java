/*
 * Holds one record as a flat serializable bean: an int id, two more ints, one List of strings and
 * many String fields, each paired with a getter that returns the field and a setter that
 * overwrites it. No accessor reads or changes any field but its own, so setters can run in any
 * order and no call depends on an earlier one. Amounts, counts, coordinates, dates and flags are
 * all kept as text, so parsing, arithmetic and comparison have to happen wherever the values are
 * used. Serializable is implemented without a serialVersionUID, so the default one is computed
 * from the class shape and changes whenever a field is added, removed or retyped; copies
 * serialized before such a change then fail to deserialize.
 */
package com.telneza.dlvmanager.data;

import java.io.Serializable;
import java.util.List;

/**
 * All fields are package-private, so any class in com.telneza.dlvmanager.data can read or write them
 * directly, bypassing the accessors. No accessor validates or converts anything: each field holds
 * exactly what was last set, and every String stays null until set.
 */
public class DataDlvGet implements Serializable {
    /**
     * id is a primitive int, so it reads 0 until setId runs, and getId cannot tell an unset id
     * from one that was really set to 0.
     */
    int id;
    /**
     * The four *_key strings are independent of each other and of id; nothing here checks that
     * they match, are present together or are unique.
     */
    String g_key;
    String c_key;
    String s_key;
    String d_key;
    /**
     * ord_no, sys_ord_no, gendlv_no, changeordno and sn_no are separate strings; no method links
     * them, so updating one number leaves the others exactly as they were.
     */
    String ord_no;
    String temperate;
    String status;
    String remark;
    /**
     * Each number/name pair (pick_cust, dlv_cust, truck_cmp, owner, trips, checkout, and car_type
     * with car_type_nm) is two unrelated fields here: setting the number never fills in or clears
     * the name, so callers that change one side must set the other too or the pair goes out of
     * step.
     */
    String pick_cust_no;
    String pick_cust_nm;
    String dlv_cust_no;
    String dlv_cust_nm;
    String urination;
    String truck_cmp_no;
    String truck_cmp_nm;
    String driver;
    String created_by;
    String updated_by;
    /**
     * created_at, updated_at and the other time and date fields hold whatever text was set, with
     * no format check. Comparing them as strings matches time order only when every value uses one
     * zero-padded pattern that runs from year down to second, so mixed formats sort wrongly.
     */
    String created_at;
    String updated_at;
    String car_no;
    String car_type;

    /**
     * amt and cust_amt are text, not numbers: totals or differences need each value parsed first,
     * and a null or non-numeric value makes a parse such as new BigDecimal(amt) throw, so check
     * before converting.
     */
    String amt;
    String cust_amt;
    String amt_remark;
    String owner_cd;
    String owner_nm;

    /**
     * The *_desc fields are set independently of status, temperate and trs_mode; changing a code
     * through its setter leaves the matching description as it was, so both must be set together
     * to stay consistent.
     */
    String status_desc;
    String temperate_desc;
    String trs_mode_desc;
    String cntr_no;
    String sys_ord_no;
    String etd;
    String pallet; //總棧板數
    String un_normalcage; //未還籠
    String un_lowtempcage;
    /**
     * The cage and pallet counts in this block and in normalcage through re_un_pallet are separate
     * strings; no method derives or cross-checks one from another, so any balance between
     * outstanding and returned counts must be kept by whoever sets them.
     */
    String un_pallet;
    String repair_status;
    String repair_by;
    String repair_at;
    String normalcage; //回台籠
    String lowtempcage;
    String re_un_normalcage; //已還籠
    String re_un_lowtempcage;
    String re_un_pallet;
    String exchangecar;//換車差異
    String oneday_arrive;//是否緊急調度
    String nightcarryon;//是否是隔夜承運單
    String gendlv_no;// 原承運單號
    String lastcar; //是否最後一車

    String driver_cd;
    String trs_mode; //運送方式
    String departure_time;
    String change_at;
    String change_lat;
    String change_lng;
    String changecarno;
    String changeordno;
    String onstation_change; //是否是站內換車

    /**
     * lat, lng, change_lat and change_lng are strings with no range or format check: an
     * out-of-range value such as 200 is stored as given, and Double.parseDouble on a null or
     * non-numeric value throws, so parse defensively.
     */
    String lat;
    String lng;

    String car_type_nm;

    String departure_date;

    String trips_no;
    String trips_nm;
    String checkout_cd;
    String checkout_nm;


    String start_by;
    String start_cd;
    String dlv_date;
    /**
     * remark_flag, show_relay, sn_flag, lastcar, oneday_arrive, nightcarryon and onstation_change
     * are Strings, not booleans: nothing here fixes which text means yes, and null is a third
     * state distinct from every set value, so readers must handle null as well as each expected
     * text.
     */
    String remark_flag;
    String show_relay;  //現在承運單是否是自有車
    /**
     * repair_edit and show_review_button are ints rather than Strings, so they read 0 before being
     * set, never null; an unset value is indistinguishable from an explicit 0.
     */
    int repair_edit; //是否能編輯報修資訊 或進入編輯流程(非報修原因)
    /**
     * Being text, the example value keeps its percent sign: Integer.parseInt("55%") throws
     * NumberFormatException, so the sign has to be stripped before any numeric use.
     */
    String loadingrate; //裝載率 (ex: 55%)
    int show_review_button; //是否顯示我已經回程按鈕
    String driver_accept;

    String finish_date; //完成日期

    String accept_at; //駕駛接受配車時間
    String button_type;

    /**
     * stationdata has no initializer, so it is null until setStationdata runs; serializing this
     * object also serializes the list, which works only if that list instance is itself
     * Serializable, as ArrayList is.
     */
    List<String> stationdata; //站所明細
    String sn_flag;
    String final_gps;
    String charge_type;
    String trip_type;
    String phone;
    String sn_no;

    String repair_remark;  //送修原因
    String overtime_remark;  //逾時項目原因
    String overtime_at;  //逾時時間
    String overtime_by;   //逾時人員
    String overtime_status;  //逾時狀態

    public String getRemark_flag() {
        return remark_flag;
    }

    public void setRemark_flag(String remark_flag) {
        this.remark_flag = remark_flag;
    }

    public String getShow_relay() {
        return show_relay;
    }

    public void setShow_relay(String show_relay) {
        this.show_relay = show_relay;
    }

    public int getRepair_edit() {
        return repair_edit;
    }

    public void setRepair_edit(int repair_edit) {
        this.repair_edit = repair_edit;
    }

    public int getShow_review_button() {
        return show_review_button;
    }

    public void setShow_review_button(int show_review_button) {
        this.show_review_button = show_review_button;
    }

    public String getCheckout_cd() {
        return checkout_cd;
    }

    public void setCheckout_cd(String checkout_cd) {
        this.checkout_cd = checkout_cd;
    }

    public String getCheckout_nm() {
        return checkout_nm;
    }

    public void setCheckout_nm(String checkout_nm) {
        this.checkout_nm = checkout_nm;
    }

    public String getButton_type() {
        return button_type;
    }

    public void setButton_type(String button_type) {
        this.button_type = button_type;
    }

    public int getId() {
        return id;
    }

    /**
     * Any int is accepted, including 0 and negatives; nothing enforces uniqueness across
     * instances.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getG_key() {
        return g_key;
    }

    public void setG_key(String g_key) {
        this.g_key = g_key;
    }

    public String getC_key() {
        return c_key;
    }

    public void setC_key(String c_key) {
        this.c_key = c_key;
    }

    public String getS_key() {
        return s_key;
    }

    public void setS_key(String s_key) {
        this.s_key = s_key;
    }

    public String getD_key() {
        return d_key;
    }

    public void setD_key(String d_key) {
        this.d_key = d_key;
    }

    public String getOrd_no() {
        return ord_no;
    }

    public void setOrd_no(String ord_no) {
        this.ord_no = ord_no;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPick_cust_no() {
        return pick_cust_no;
    }

    public void setPick_cust_no(String pick_cust_no) {
        this.pick_cust_no = pick_cust_no;
    }

    public String getPick_cust_nm() {
        return pick_cust_nm;
    }

    public void setPick_cust_nm(String pick_cust_nm) {
        this.pick_cust_nm = pick_cust_nm;
    }

    public String getDlv_cust_nm() {
        return dlv_cust_nm;
    }

    public void setDlv_cust_nm(String dlv_cust_nm) {
        this.dlv_cust_nm = dlv_cust_nm;
    }

    public String getDlv_cust_no() {
        return dlv_cust_no;
    }

    public void setDlv_cust_no(String dlv_cust_no) {
        this.dlv_cust_no = dlv_cust_no;
    }

    public String getUrination() {
        return urination;
    }

    public void setUrination(String urination) {
        this.urination = urination;
    }

    public String getTruck_cmp_no() {
        return truck_cmp_no;
    }

    public void setTruck_cmp_no(String truck_cmp_no) {
        this.truck_cmp_no = truck_cmp_no;
    }

    public String getTruck_cmp_nm() {
        return truck_cmp_nm;
    }

    public void setTruck_cmp_nm(String truck_cmp_nm) {
        this.truck_cmp_nm = truck_cmp_nm;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUpdated_by() {
        return updated_by;
    }

    public void setUpdated_by(String updated_by) {
        this.updated_by = updated_by;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getCar_no() {
        return car_no;
    }

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getCust_amt() {
        return cust_amt;
    }

    public void setCust_amt(String cust_amt) {
        this.cust_amt = cust_amt;
    }

    public String getAmt_remark() {
        return amt_remark;
    }

    public void setAmt_remark(String amt_remark) {
        this.amt_remark = amt_remark;
    }

    public String getOwner_cd() {
        return owner_cd;
    }

    public void setOwner_cd(String owner_cd) {
        this.owner_cd = owner_cd;
    }

    public String getOwner_nm() {
        return owner_nm;
    }

    public void setOwner_nm(String owner_nm) {
        this.owner_nm = owner_nm;
    }

    public String getSys_ord_no() {
        return sys_ord_no;
    }

    public void setSys_ord_no(String sys_ord_no) {
        this.sys_ord_no = sys_ord_no;
    }

    public String getFinish_date() {
        return finish_date;
    }

    public void setFinish_date(String finish_date) {
        this.finish_date = finish_date;
    }

    public String getTemperate() {
        return temperate;
    }

    public void setTemperate(String temperate) {
        this.temperate = temperate;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public void setStatus_desc(String status_desc) {
        this.status_desc = status_desc;
    }

    public String getTemperate_desc() {
        return temperate_desc;
    }

    public void setTemperate_desc(String temperate_desc) {
        this.temperate_desc = temperate_desc;
    }

    public String getTrs_mode_desc() {
        return trs_mode_desc;
    }

    public void setTrs_mode_desc(String trs_mode_desc) {
        this.trs_mode_desc = trs_mode_desc;
    }

    public String getSn_no() {
        return sn_no;
    }

    public void setSn_no(String sn_no) {
        this.sn_no = sn_no;
    }

    public String getCntr_no() {
        return cntr_no;
    }

    public void setCntr_no(String cntr_no) {
        this.cntr_no = cntr_no;
    }

    public String getDeparture_time() {
        return departure_time;
    }

    /**
     * departure_time and departure_date are separate strings; setting one does not update or
     * validate the other.
     */
    public void setDeparture_time(String departure_time) {
        this.departure_time = departure_time;
    }

    public String getStart_by() {
        return start_by;
    }

    public void setStart_by(String start_by) {
        this.start_by = start_by;
    }

    public String getCar_type_nm() {
        return car_type_nm;
    }

    public void setCar_type_nm(String car_type_nm) {
        this.car_type_nm = car_type_nm;
    }

    public String getDeparture_date() {
        return departure_date;
    }

    public void setDeparture_date(String departure_date) {
        this.departure_date = departure_date;
    }

    public String getTrips_no() {
        return trips_no;
    }

    public void setTrips_no(String trips_no) {
        this.trips_no = trips_no;
    }

    public String getTrips_nm() {
        return trips_nm;
    }

    public void setTrips_nm(String trips_nm) {
        this.trips_nm = trips_nm;
    }

    public String getExchangecar() {
        return exchangecar;
    }

    public void setExchangecar(String exchangecar) {
        this.exchangecar = exchangecar;
    }

    public String getNightcarryon() {
        return nightcarryon;
    }

    public void setNightcarryon(String nightcarryon) {
        this.nightcarryon = nightcarryon;
    }

    public String getStart_cd() {
        return start_cd;
    }

    public void setStart_cd(String start_cd) {
        this.start_cd = start_cd;
    }

    public String getDlv_date() {
        return dlv_date;
    }

    public void setDlv_date(String dlv_date) {
        this.dlv_date = dlv_date;
    }

    public String getDriver_cd() {
        return driver_cd;
    }

    public void setDriver_cd(String driver_cd) {
        this.driver_cd = driver_cd;
    }

    public String getNormalcage() {
        return normalcage;
    }

    public void setNormalcage(String normalcage) {
        this.normalcage = normalcage;
    }

    public String getLowtempcage() {
        return lowtempcage;
    }

    public void setLowtempcage(String lowtempcage) {
        this.lowtempcage = lowtempcage;
    }

    public String getPallet() {
        return pallet;
    }

    public void setPallet(String pallet) {
        this.pallet = pallet;
    }

    public String getUn_normalcage() {
        return un_normalcage;
    }

    public void setUn_normalcage(String un_normalcage) {
        this.un_normalcage = un_normalcage;
    }

    public String getUn_lowtempcage() {
        return un_lowtempcage;
    }

    public void setUn_lowtempcage(String un_lowtempcage) {
        this.un_lowtempcage = un_lowtempcage;
    }

    public String getUn_pallet() {
        return un_pallet;
    }

    public void setUn_pallet(String un_pallet) {
        this.un_pallet = un_pallet;
    }

    public String getRe_un_normalcage() {
        return re_un_normalcage;
    }

    public void setRe_un_normalcage(String re_un_normalcage) {
        this.re_un_normalcage = re_un_normalcage;
    }

    public String getRe_un_lowtempcage() {
        return re_un_lowtempcage;
    }

    public void setRe_un_lowtempcage(String re_un_lowtempcage) {
        this.re_un_lowtempcage = re_un_lowtempcage;
    }

    public String getRe_un_pallet() {
        return re_un_pallet;
    }

    public void setRe_un_pallet(String re_un_pallet) {
        this.re_un_pallet = re_un_pallet;
    }

    public String getCharge_type() {
        return charge_type;
    }

    public void setCharge_type(String charge_type) {
        this.charge_type = charge_type;
    }

    public String getTrip_type() {
        return trip_type;
    }

    public void setTrip_type(String trip_type) {
        this.trip_type = trip_type;
    }

    public String getLoadingrate() {
        return loadingrate;
    }

    public void setLoadingrate(String loadingrate) {
        this.loadingrate = loadingrate;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLastcar() {
        return lastcar;
    }

    public void setLastcar(String lastcar) {
        this.lastcar = lastcar;
    }

    public String getFinal_gps() {
        return final_gps;
    }

    public void setFinal_gps(String final_gps) {
        this.final_gps = final_gps;
    }

    public String getTrs_mode() {
        return trs_mode;
    }

    public void setTrs_mode(String trs_mode) {
        this.trs_mode = trs_mode;
    }

    public String getEtd() {
        return etd;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public String getRepair_status() {
        return repair_status;
    }

    /**
     * Changing repair_status leaves repair_by, repair_at and repair_remark untouched, so callers
     * resetting a repair have to clear those fields themselves.
     */
    public void setRepair_status(String repair_status) {
        this.repair_status = repair_status;
    }

    public String getRepair_by() {
        return repair_by;
    }

    public void setRepair_by(String repair_by) {
        this.repair_by = repair_by;
    }

    public String getRepair_at() {
        return repair_at;
    }

    public void setRepair_at(String repair_at) {
        this.repair_at = repair_at;
    }

    public String getOvertimebill() {
        return overtimebill;
    }

    public void setOvertimebill(String overtimebill) {
        this.overtimebill = overtimebill;
    }

    /**
     * Declared after its accessors, which Java allows; it is still an ordinary package-private
     * field that starts as null like the other Strings.
     */
    String overtimebill;

    public String getOneday_arrive() {
        return oneday_arrive;
    }

    public void setOneday_arrive(String oneday_arrive) {
        this.oneday_arrive = oneday_arrive;
    }

    public String getGendlv_no() {
        return gendlv_no;
    }

    public void setGendlv_no(String gendlv_no) {
        this.gendlv_no = gendlv_no;
    }


    public String getAccept_at() {
        return accept_at;
    }

    public void setAccept_at(String accept_at) {
        // accept_at and driver_accept are stored independently; setting the time here does not
        // fill in driver_accept.
        this.accept_at  = accept_at;
    }

    public String getDriver_accept() {
        return driver_accept;
    }

    public void setDriver_accept(String driver_accept) {
        this.driver_accept = driver_accept;
    }

    public String getChange_at() {
        return change_at;
    }

    public void setChange_at(String change_at) {
        this.change_at = change_at;
    }

    public String getChange_lat() {
        return change_lat;
    }

    public void setChange_lat(String change_lat) {
        this.change_lat = change_lat;
    }

    public String getChange_lng() {
        return change_lng;
    }

    public void setChange_lng(String change_lng) {
        this.change_lng = change_lng;
    }

    public String getChangecarno() {
        return changecarno;
    }

    public void setChangecarno(String changecarno) {
        // changecarno is separate from car_no; recording a change here leaves car_no as it was.
        this.changecarno = changecarno;
    }

    public String getChangeordno() {
        return changeordno;
    }

    public void setChangeordno(String changeordno) {
        this.changeordno = changeordno;
    }

    public String getOnstation_change() {
        return onstation_change;
    }

    public void setOnstation_change(String onstation_change) {
        this.onstation_change = onstation_change;
    }

    public String getOvertime_status() {
        return overtime_status;
    }

    /**
     * overtime_status, overtime_by, overtime_at and overtime_remark are set one by one; nothing
     * clears the others when the status changes, so old values remain unless each is reset.
     */
    public void setOvertime_status(String overtime_status) {
        this.overtime_status = overtime_status;
    }

    public String getOvertime_by() {
        return overtime_by;
    }

    public void setOvertime_by(String overtime_by) {
        this.overtime_by = overtime_by;
    }

    public String getOvertime_at() {
        return overtime_at;
    }

    public void setOvertime_at(String overtime_at) {
        this.overtime_at = overtime_at;
    }

    public String getOvertime_remark() {
        return overtime_remark;
    }

    public void setOvertime_remark(String overtime_remark) {
        this.overtime_remark = overtime_remark;
    }

    public String getRepair_remark() {
        return repair_remark;
    }

    public void setRepair_remark(String repair_remark) {
        this.repair_remark = repair_remark;
    }

    /**
     * Returns the stored list itself, not a copy: adding or removing through the result changes
     * this object's stationdata.
     */
    public List<String> getStationdata() {
        return stationdata;
    }

    /**
     * Keeps the caller's list reference as-is, so later changes the caller makes to that list show
     * up here; null is accepted and makes getStationdata return null.
     */
    public void setStationdata(List<String> stationdata) {
        this.stationdata = stationdata;
    }

    public String getSn_flag() {
        return sn_flag;
    }

    public void setSn_flag(String sn_flag) {
        this.sn_flag = sn_flag;
    }
}
