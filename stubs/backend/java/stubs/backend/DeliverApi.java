/*
 * Stand-in for the delivery backend (see DlvServer): dispatch and repair orders ("orders", each
 * with its station rows in "details"), the cage counts, error reports and photos of a station row,
 * and the cars' GPS fixes ("car_gps").
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static stubs.backend.DlvServer.fail;
import static stubs.backend.DlvServer.now;
import static stubs.backend.DlvServer.ok;
import static stubs.backend.DlvServer.str;

final class DeliverApi {

    private static final String[] HEADER = {"car_no", "driver", "phone", "cntr_no", "sn_no", "oneday_arrive", "overtimebill",
            "exchangecar", "nightcarryon", "lastcar", "remark", "departure_date"};
    private static final String[] LEFT = {"un_normalcage", "un_lowtempcage", "un_pallet", "re_un_normalcage", "re_un_lowtempcage", "re_un_pallet"};
    private static final String[] COUNTS = {"normalcage", "lowtempcage", "pallet"};

    private DeliverApi() {
    }

    static void register(DlvServer s) {
        s.secured("dlvgetuser", c -> {
            String station = str(c.user, "s_key");
            JsonArray list = new JsonArray();
            for (JsonObject o : objects(s.db, "orders")) {
                if (repair(o)) continue;
                if ("2".equals(c.get("type")) || str(o, "pick_cust_no").equals(station) || detailAt(o, station) != null
                        || str(o, "ord_no").equals(c.get("ord_no"))) list.add(view(s, o, c.user));
            }
            return ok(list);
        });
        s.secured("dlvGetRepair", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject o : objects(s.db, "orders")) {
                if (repair(o) && (transfer(s, c.user) || str(o, "pick_cust_no").equals(str(c.user, "s_key")))) list.add(view(s, o, c.user));
            }
            return ok(list);
        });
        s.secured("dlvStore", c -> {
            JsonObject pick = station(s, c.get("pick_cust_no"));
            JsonObject dlv = station(s, c.get("dlv_cust_no"));
            if (pick == null || dlv == null) return fail("站所代號錯誤");
            if (pick == dlv) return fail("取件與配送站所不可相同");
            if (!transfer(s, c.user) && !c.get("pick_cust_no").equals(str(c.user, "s_key"))) return fail("非轉運站只能由本站取件");
            if (c.get("car_no").isEmpty()) return fail("請輸入車號");
            boolean repair = "N".equals(c.get("repair_status"));
            if (repair && c.get("departure_date").isEmpty()) return fail("請選擇作業日期");
            int id = newId(s, "orders");
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("ord_no", "D" + now().substring(0, 10).replace("-", "") + String.format("%03d", id));
            o.addProperty("status", "UNTREATED");
            o.addProperty("repair_status", repair ? "N" : "NON");
            for (String k : HEADER) if (c.form.containsKey(k)) o.addProperty(k, c.get(k));
            if (!repair) o.addProperty("departure_date", now().substring(0, 10));
            JsonObject mode = s.db.getAsJsonObject("dlv_info").getAsJsonArray("trsmod").get(0).getAsJsonObject();
            o.addProperty("trs_mode", str(mode, "cd"));
            o.addProperty("trs_mode_desc", str(mode, "cd_descp"));
            o.addProperty("sn_flag", "N");
            o.addProperty("created_by", c.account());
            o.addProperty("created_at", now());
            o.addProperty("start_by", str(c.user, "name"));
            o.addProperty("pick_cust_no", str(pick, "cust_no"));
            o.addProperty("pick_cust_nm", str(pick, "cname"));
            o.addProperty("dlv_cust_no", str(dlv, "cust_no"));
            o.addProperty("dlv_cust_nm", str(dlv, "cname"));
            o.add("details", new JsonArray());
            s.table("orders").add(o);
            addDetail(s, o, pick, "0");
            addDetail(s, o, dlv, "1");
            return ok(view(s, o, c.user));
        });
        s.secured("dlvedit", c -> {
            JsonObject o = order(s, "ord_no", c.get("ord_no"));
            if (o == null) return fail("查無此單號");
            if (!canEdit(s, o, c.user)) return fail("此單不可編輯");
            JsonObject pick = station(s, c.get("pick_cust_no"));
            JsonObject dlv = station(s, c.get("dlv_cust_no"));
            if (pick == null || dlv == null) return fail("站所代號錯誤");
            for (String k : HEADER) if (c.form.containsKey(k)) o.addProperty(k, c.get(k));
            code(s, c, o, "temperate", "temperate", "cd", "temperate_desc", "cd_descp");
            code(s, c, o, "cartype", "car_type", "cd", "car_type_nm", "cd_descp");
            code(s, c, o, "trsmod", "trs_mode", "cd", "trs_mode_desc", "cd_descp");
            code(s, c, o, "truck", "truck_cmp_no", "cust_no", "truck_cmp_nm", "cname");
            code(s, c, o, "driverdata", "driver", "name", "driver_cd", "driver_cd");
            moveStation(o, "pick_cust", pick);
            moveStation(o, "dlv_cust", dlv);
            o.addProperty("updated_by", c.account());
            o.addProperty("updated_at", now());
            return ok(view(s, o, c.user));
        });
        s.secured("dlvCar", c -> {
            JsonObject o = order(s, "ord_no", c.get("ord_no"));
            if (o == null) return fail("查無此單號");
            if (!"UNTREATED".equals(str(o, "status"))) return fail("此單已派車");
            if (!canEdit(s, o, c.user) || repair(o)) return fail("非本站訂單，不可派單");
            if ("Y".equals(str(o, "sn_flag")) && c.get("sn_no").trim().isEmpty()) return fail("請輸入封條號");
            if (c.form.containsKey("sn_no")) o.addProperty("sn_no", c.get("sn_no"));
            o.addProperty("status", "DISPATCHED");
            o.addProperty("departure_time", now());
            return ok(null);
        });
        s.secured("sendCar", c -> {
            JsonObject o = order(s, "ord_no", c.get("ord_no"));
            if (o == null) return fail("查無此單號");
            if (c.get("sn_no").trim().isEmpty()) return fail("請輸入封條號");
            if (!open(o)) return fail("此單已結案");
            o.addProperty("sn_no", c.get("sn_no"));
            o.addProperty("status", "SEND");
            return ok(null);
        });
        s.secured("dlvFail", c -> {
            JsonObject o = order(s, "ord_no", c.get("ord_no"));
            if (o == null) return fail("查無此單號");
            if (!canEdit(s, o, c.user)) return fail("此單不可設為不配合");
            o.addProperty("status", "FAIL");
            return ok(null);
        });
        s.secured("dlvCageDetail", c -> {
            JsonObject o = order(s, "ord_no", c.get("ord_no"));
            if (o == null) return fail("查無此單號");
            boolean own = canEdit(s, o, c.user);
            JsonArray rows = new JsonArray();
            for (JsonObject d : objects(o, "details")) {
                JsonObject row = d.deepCopy();
                row.remove("areas");
                row.remove("photos");
                String arrived = arrival(s, o, d);
                row.addProperty("relay_time", arrived);
                row.addProperty("station_time", arrived);
                boolean sent = "DISPATCHED".equals(str(o, "status")) || "SEND".equals(str(o, "status"));
                row.addProperty("sendcar_enabled", !sent ? "0" : arrived.isEmpty() ? "1" : "5");
                row.addProperty("detailcanfail", own && arrived.isEmpty() && !str(d, "station_cd").equals(str(o, "pick_cust_no")) ? "1" : "0");
                for (String k : COUNTS) row.addProperty(k, num(d, k));
                for (String k : LEFT) row.addProperty(k, num(d, k));
                rows.add(row);
            }
            JsonObject header = new JsonObject();
            for (String k : new String[]{"car_no", "cntr_no", "dlv_cust_nm", "driver", "temperate_desc", "trs_mode_desc", "trips_no",
                    "car_type_nm", "trips_nm", "truck_cmp_nm", "ord_no", "pick_cust_nm"}) header.add(k, o.get(k));
            header.add("button_type", view(s, o, c.user).get("button_type"));
            header.addProperty("show_relay", own && !repair(o) ? "Y" : "N");
            JsonObject r = ok(rows);
            r.addProperty("dlvcanedit", own ? "1" : "0");
            r.addProperty("dlvcanfail", own && !repair(o) ? "1" : "0");
            r.add("headerdata", header);
            return r;
        });
        s.secured("dlvDetailFail", c -> {
            JsonObject o = order(s, "id", c.get("ord_id"));
            JsonObject d = o == null ? null : detail(o, c.get("detail_id"));
            if (d == null) return fail("查無站所資料");
            if (!canEdit(s, o, c.user) || str(d, "station_cd").equals(str(o, "pick_cust_no")) || !arrival(s, o, d).isEmpty())
                return fail("此站所不可取消");
            o.getAsJsonArray("details").remove(d);
            return ok(null);
        });
        s.secured("dlvDetail", c -> {
            JsonObject o = order(s, "ord_no", c.get("ord_no"));
            if (o == null) return fail("查無此單號");
            JsonObject d;
            if (!c.form.containsKey("cart_list")) {
                // Reading: id is the station row's own id.
                d = detail(o, c.get("id"));
                if (d == null) return fail("查無站所資料");
            } else {
                // Saving: id is the order's id; the row is the station's, added when the order has none.
                if (!str(o, "id").equals(c.get("id"))) return fail("單號與訂單不符");
                if (!open(o)) return fail("此單已結案");
                d = detailAt(o, c.get("station_cd"));
                if (d == null) {
                    JsonObject station = station(s, c.get("station_cd"));
                    if (station == null) return fail("站所代號錯誤");
                    d = addDetail(s, o, station, "0");
                }
                for (String k : LEFT) d.addProperty(k, c.get(k).isEmpty() ? 0 : Integer.parseInt(c.get(k)));
                d.addProperty("remark", c.get("remark"));
                for (JsonElement e : JsonParser.parseString(c.get("cart_list")).getAsJsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject area = null;
                    if ("store".equals(str(item, "type"))) {
                        area = new JsonObject();
                        area.addProperty("id", newId(s, "areas"));
                        area.add("area_cd", item.get("area_cd"));
                        area.add("area_nm", item.get("area_nm"));
                        array(d, "areas").add(area);
                    } else if ("edit".equals(str(item, "type"))) {
                        for (JsonObject a : objects(d, "areas")) if (str(a, "id").equals(str(item, "id"))) area = a;
                    }
                    if (area != null) for (String k : COUNTS) area.addProperty(k, num(item, k));
                }
                for (String k : COUNTS) {
                    int sum = 0;
                    for (JsonObject a : objects(d, "areas")) sum += num(a, k);
                    d.addProperty(k, sum);
                }
            }
            JsonArray areas = new JsonArray();
            for (JsonObject a : objects(d, "areas")) {
                JsonObject area = a.deepCopy();
                area.remove("area_cd");
                areas.add(area);
            }
            String station = str(c.user, "s_key");
            JsonObject r = ok(areas);
            for (String k : LEFT) r.addProperty(k, num(d, k));
            r.addProperty("remark", str(d, "remark"));
            r.addProperty("detailcanedit", open(o) && (canEdit(s, o, c.user) || station.equals(str(d, "station_cd"))) ? "1" : "0");
            r.addProperty("detailcanerror", station.equals(str(d, "station_cd")) ? "1" : "0");
            r.addProperty("sn_flag", "Y".equals(str(o, "sn_flag")) ? "Y" : "N");
            r.add("cageid", d.get("id"));
            r.addProperty("sn_no", str(d, "sn_no"));
            return r;
        });
        s.secured("updateSnNo", c -> {
            JsonObject d = anyDetail(s, c.get("cageid"));
            if (d == null) return fail("查無站所資料");
            if (c.get("sn_no").trim().isEmpty()) return fail("請輸入封條號");
            d.addProperty("sn_no", c.get("sn_no"));
            return ok(null);
        });
        s.secured("getCarGps", c -> {
            if (order(s, "ord_no", c.get("ord_no")) == null) return fail("查無此單號");
            JsonObject fix = null;
            for (JsonObject g : objects(s.db, "car_gps")) {
                if (str(g, "car_no").equals(c.get("car_no")) && (fix == null || str(g, "gpstime").compareTo(str(fix, "gpstime")) > 0)) fix = g;
            }
            JsonObject r = ok(null);
            for (String k : new String[]{"lat", "lng", "gpstime"}) r.add(k, fix == null ? null : fix.get(k));
            return r;
        });
        s.secured("getErrorData", c -> ok(s.table("dlv_error_kinds")));
        s.secured("imgGet", c -> {
            JsonObject o = order(s, "ord_no", c.get("ord_no"));
            JsonObject d = o == null ? null : detailAt(o, c.get("station_cd"));
            if (d == null) return fail("查無站所資料");
            JsonObject r = ok(null);
            for (String k : new String[]{"error_cd", "error_nm", "error_remark"}) r.add(k, d.get(k));
            r.add("imgdata", array(d, "photos"));
            return r;
        });
        s.secured("errorReport", c -> {
            JsonObject d = anyDetail(s, c.get("detail_id"));
            if (d == null) return fail("查無站所資料");
            boolean known = false;
            for (JsonObject k : objects(s.db, "dlv_error_kinds")) known |= str(k, "cd").equals(c.get("error_cd"));
            if (!known) return fail("請選擇異常類別");
            for (String k : new String[]{"error_cd", "error_nm", "error_remark"}) d.addProperty(k, c.get(k));
            return ok(null);
        });
        s.secured("uploadimg", c -> {
            JsonObject o = order(s, "id", c.get("ord_id"));
            JsonObject d = o == null ? null : detailAt(o, c.get("station_cd"));
            if (d == null) return fail("查無站所資料");
            if (c.get("img").isEmpty()) return fail("沒有照片");
            JsonObject photo = new JsonObject();
            photo.addProperty("id", newId(s, "photos"));
            photo.addProperty("url", s.saveFile(c.get("fn").isEmpty() ? "photo.png" : c.get("fn"), c.get("img")));
            array(d, "photos").add(photo);
            return ok(null);
        });
        s.secured("delImg", c -> {
            for (JsonObject o : objects(s.db, "orders")) {
                for (JsonObject d : objects(o, "details")) {
                    for (JsonObject p : objects(d, "photos")) {
                        if (str(p, "id").equals(c.get("id"))) {
                            d.getAsJsonArray("photos").remove(p);
                            return ok(null);
                        }
                    }
                }
            }
            return fail("查無此照片");
        });
        s.secured("repairProcess", c -> {
            JsonObject o = order(s, "id", c.get("ord_id"));
            if (o == null) return fail("查無此單號");
            if (!"N".equals(str(o, "repair_status")) && !"FAIL".equals(str(o, "repair_status"))) return fail("此單不可申請");
            if (c.get("descp").trim().isEmpty()) return fail("請輸入申請說明");
            o.addProperty("repair_status", "process");
            o.addProperty("repair_remark", c.get("descp"));
            o.addProperty("repair_by", c.account());
            o.addProperty("repair_at", now());
            return ok(null);
        });
        s.secured("getRepairDescp", c -> {
            JsonObject o = order(s, "id", c.get("ord_id"));
            if (o == null) return fail("查無此單號");
            JsonObject d = new JsonObject();
            d.add("descp", o.get("repair_remark"));
            d.add("errordescp", o.get("repair_errordescp"));
            d.add("reviewer", o.get("reviewer"));
            d.add("review_date", o.get("review_date"));
            return ok(d);
        });
    }

    /** An order as the lists show it: without its rows, with the names of its stations and its dispatch button. */
    private static JsonObject view(DlvServer s, JsonObject o, JsonObject user) {
        JsonObject v = o.deepCopy();
        v.remove("details");
        JsonArray names = new JsonArray();
        for (JsonObject d : objects(o, "details")) names.add(str(d, "station_nm"));
        v.add("stationdata", names);
        v.addProperty("button_type", "UNTREATED".equals(str(o, "status")) && !repair(o) && canEdit(s, o, user) ? "1" : "0");
        String[][] desc = {{"UNTREATED", "未處理"}, {"DISPATCHED", "已派車"}, {"SEND", "運輸中"}, {"FINISHED", "已完成"}, {"FAIL", "不配合"}};
        for (String[] d : desc) if (d[0].equals(str(o, "status"))) v.addProperty("status_desc", d[1]);
        return v;
    }

    private static boolean repair(JsonObject o) {
        return !"NON".equals(str(o, "repair_status"));
    }

    private static boolean open(JsonObject o) {
        return !"FINISHED".equals(str(o, "status")) && !"FAIL".equals(str(o, "status"));
    }

    /** The pick-up station (or a transfer station) may change an open order; a repair order only until it is applied for. */
    private static boolean canEdit(DlvServer s, JsonObject o, JsonObject user) {
        String rs = str(o, "repair_status");
        return open(o) && (rs.equals("NON") || rs.equals("N") || rs.equals("FAIL"))
                && (transfer(s, user) || str(o, "pick_cust_no").equals(str(user, "s_key")));
    }

    private static boolean transfer(DlvServer s, JsonObject user) {
        JsonObject station = station(s, str(user, "s_key"));
        return station != null && "TRANSFER".equals(str(station, "cust_type"));
    }

    private static JsonObject station(DlvServer s, String code) {
        for (JsonObject st : objects(s.db.getAsJsonObject("dlv_info"), "station")) if (str(st, "cust_no").equals(code)) return st;
        return null;
    }

    /** Sets a code from the form and its name from the master list (dlv_info.list), where the form has the code. */
    private static void code(DlvServer s, DlvServer.Call c, JsonObject o, String list, String key, String cdKey, String nameKey, String nmKey) {
        if (!c.form.containsKey(key)) return;
        o.addProperty(key, c.get(key));
        o.addProperty(nameKey, "");
        for (JsonObject m : objects(s.db.getAsJsonObject("dlv_info"), list)) if (str(m, cdKey).equals(c.get(key))) o.add(nameKey, m.get(nmKey));
    }

    /** Moves the order's pick-up or delivery station, and its station row with it. */
    private static void moveStation(JsonObject o, String prefix, JsonObject station) {
        JsonObject d = detailAt(o, str(o, prefix + "_no"));
        if (d != null && detailAt(o, str(station, "cust_no")) == null) {
            d.add("station_cd", station.get("cust_no"));
            d.add("station_nm", station.get("cname"));
        }
        o.add(prefix + "_no", station.get("cust_no"));
        o.add(prefix + "_nm", station.get("cname"));
    }

    private static JsonObject addDetail(DlvServer s, JsonObject o, JsonObject station, String tsFlag) {
        JsonObject d = new JsonObject();
        d.addProperty("id", newId(s, "details"));
        d.add("ord_no", o.get("ord_no"));
        d.add("station_cd", station.get("cust_no"));
        d.add("station_nm", station.get("cname"));
        d.addProperty("TS_FLAG", tsFlag);
        array(o, "details").add(d);
        return d;
    }

    /** When the station scanned the order in (CoreApi's detailArrive), or "". */
    private static String arrival(DlvServer s, JsonObject o, JsonObject d) {
        for (JsonObject a : objects(s.db, "arrivals")) {
            if (str(a, "ord_no").equals(str(o, "ord_no")) && str(a, "station_cd").equals(str(d, "station_cd"))) return str(a, "relay_time");
        }
        return "";
    }

    private static JsonObject order(DlvServer s, String key, String value) {
        for (JsonObject o : objects(s.db, "orders")) if (str(o, key).equals(value)) return o;
        return null;
    }

    private static JsonObject detail(JsonObject o, String id) {
        for (JsonObject d : objects(o, "details")) if (str(d, "id").equals(id)) return d;
        return null;
    }

    private static JsonObject detailAt(JsonObject o, String stationCd) {
        for (JsonObject d : objects(o, "details")) if (str(d, "station_cd").equals(stationCd)) return d;
        return null;
    }

    private static JsonObject anyDetail(DlvServer s, String id) {
        for (JsonObject o : objects(s.db, "orders")) {
            JsonObject d = detail(o, id);
            if (d != null) return d;
        }
        return null;
    }

    /** A new id for an order ("orders"), a station row ("details"), or an area row or photo of a row ("areas", "photos"). */
    private static int newId(DlvServer s, String level) {
        int max = 0;
        for (JsonObject o : objects(s.db, "orders")) {
            if (level.equals("orders")) max = Math.max(max, num(o, "id"));
            else for (JsonObject d : objects(o, "details")) {
                if (level.equals("details")) max = Math.max(max, num(d, "id"));
                else for (JsonObject x : objects(d, level)) max = Math.max(max, num(x, "id"));
            }
        }
        return max + 1;
    }

    private static int num(JsonObject o, String key) {
        return str(o, key).isEmpty() ? 0 : o.get(key).getAsInt();
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(o, key)) list.add(e.getAsJsonObject());
        return list;
    }
}
