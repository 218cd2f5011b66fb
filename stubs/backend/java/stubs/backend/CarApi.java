/*
 * Stand-in for the delivery backend (see DlvServer): cars — drivers, the check templates by car type
 * with their update stamps, today's daily check per car, error reports with items, states, remarks
 * and photos, dispatch management and the lock a major error puts on a car. Seed: car.json.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static stubs.backend.DlvServer.fail;
import static stubs.backend.DlvServer.now;
import static stubs.backend.DlvServer.ok;
import static stubs.backend.DlvServer.str;

final class CarApi {

    private CarApi() {
    }

    static void register(DlvServer s) {
        s.secured("getCarList", c -> {
            JsonObject d = new JsonObject();
            d.add("car", carNos(s, ""));
            return ok(d);
        });
        s.secured("getDriverList", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.db.getAsJsonObject("dlv_info").getAsJsonArray("driverdata")) list.add(driver(str(e.getAsJsonObject(), "driver_cd"), str(e.getAsJsonObject(), "name")));
            // station staff drive too: they pick themselves as "email/name"
            for (JsonElement e : s.table("users")) {
                JsonObject u = e.getAsJsonObject();
                if (str(u, "s_key").equals(str(c.user, "s_key"))) list.add(driver(str(u, "email"), str(u, "name")));
            }
            return ok(list);
        });
        s.secured("getDefaultCarNoOrStackerNo", c -> {
            JsonObject d = new JsonObject();
            JsonObject defaults = s.db.getAsJsonObject("car_defaults");
            if ("stack".equals(c.get("type"))) d.addProperty("no", StackerApi.defaultNo(s, c.account()));
            else d.addProperty("no", "car".equals(c.get("type")) && defaults.has(c.account()) ? str(defaults, c.account()) : "");
            return ok(d);
        });
        s.secured("getCarCheckItem", c -> {
            JsonObject car = car(s, c.get("car_no"));
            if (car == null) return fail("查無此車號");
            if ("N".equals(str(car, "lock_status"))) return fail("此車輛有重大異常尚未解鎖，不可出車");
            if (c.get("driver_cd").isEmpty()) return fail("請選擇駕駛人員");
            JsonObject check = todayCheck(s, str(car, "car_no"));
            JsonObject d = new JsonObject();
            d.addProperty("car_no", str(car, "car_no"));
            d.addProperty("cartype", typeDescp(s, car));
            d.add("milagelimit", car.get("milagelimit"));
            d.add("totallimit", car.get("totallimit"));
            d.add("imglimit", s.db.getAsJsonObject("car_setting").get("imglimit"));
            d.add("lasterror", lastErrors(s, str(car, "car_no")));
            d.add("dailycheck", openItems(s, str(car, "car_no")));
            d.addProperty("showcheckview", check == null);
            if (check == null) {
                d.add("milagebefore", car.get("milage"));
                car.addProperty("driver_cd", c.get("driver_cd"));
                car.addProperty("driver_name", c.get("driver_name"));
            } else {
                d.add("milagebefore", check.get("milagebefore"));
                d.add("milageafter", check.get("milageafter"));
                d.add("report_by", check.get("report_by"));
                JsonArray items = check.getAsJsonArray("item").deepCopy();
                for (JsonElement i : items) i.getAsJsonObject().add("imgurl", urls(s, str(check, "error_no"), i.getAsJsonObject().get("id").getAsLong()));
                d.add("finishcheckdata", items);
            }
            return ok(d);
        });
        s.secured("getFinalUpdate", c -> {
            JsonObject stacker = StackerApi.finalUpdate(s, c.get("car_no"));
            if (stacker != null) return ok(stacker);
            JsonObject car = car(s, c.get("car_no"));
            if (car == null) return fail("查無此車號");
            JsonObject d = new JsonObject();
            d.addProperty("type", str(car, "type"));
            d.addProperty("type_descp", typeDescp(s, car));
            JsonArray all = new JsonArray();
            for (JsonElement e : s.table("car_templates")) {
                JsonObject t = e.getAsJsonObject();
                if (!t.getAsJsonArray("types").contains(car.get("type"))) continue;
                JsonObject entry = new JsonObject();
                for (String k : new String[]{"code", "update_at", "relation", "type"}) entry.add(k, t.get(k));
                all.add(entry);
            }
            d.add("allitem", all);
            return ok(d);
        });
        s.secured("getItemData", c -> {
            JsonObject stacker = StackerApi.itemData(s, c.get("code"));
            if (stacker != null) return ok(stacker);
            JsonObject t = find(s.table("car_templates"), "code", c.get("code"));
            if (t == null) return fail("查無此檢查項目");
            JsonObject d = new JsonObject();
            d.add("item", t.get("item"));
            return ok(d);
        });
        s.secured("checkMileByCarNo", c -> {
            JsonObject car = car(s, c.get("car_no"));
            if (car == null) return fail("查無此車號");
            String refused = mileRefused(car, c.get("milage"));
            return refused == null ? ok(null) : fail(refused);
        });
        s.secured("updateCarCheckDaily", c -> {
            JsonObject car = car(s, c.get("car_no"));
            if (car == null) return fail("查無此車號");
            if (todayCheck(s, str(car, "car_no")) != null) return fail("此車輛今日已完成檢查");
            String refused = mileRefused(car, c.get("milageafter"));
            if (refused != null) return fail(refused);
            JsonArray items = JsonParser.parseString(c.get("item")).getAsJsonArray();
            JsonArray groups = new JsonArray();
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                JsonArray detail = item.getAsJsonArray("detail");
                if (detail.size() < 2 || str(detail.get(0).getAsJsonObject(), "checked").isEmpty() || str(detail.get(1).getAsJsonObject(), "checked").isEmpty())
                    return fail("每一項都需選擇");
                JsonObject abnormal = detail.get(1).getAsJsonObject();
                if (!"Y".equals(str(abnormal, "checked"))) continue;
                boolean old = "Y".equals(str(abnormal, "m_olderror"));
                // still open from an earlier check: its report takes over a changed remark
                if (old && "Y".equals(str(abnormal, "newremark"))) for (JsonObject g : openGroups(s, str(car, "car_no")))
                    if (g.get("item_id").getAsLong() == item.get("id").getAsLong()) g.addProperty("remark", str(abnormal, "remark"));
                JsonObject group = group(item, abnormal, !old);
                if (group.getAsJsonArray("items").size() > 0) groups.add(group);
            }
            String errorNo = groups.size() > 0 ? newReport(s, c, car, groups) : latestOpen(s, str(car, "car_no"));
            JsonObject check = new JsonObject();
            check.addProperty("car_no", str(car, "car_no"));
            check.addProperty("date", now().substring(0, 10));
            check.addProperty("datetime", now());
            check.add("milagebefore", car.get("milage"));
            check.addProperty("milageafter", new BigDecimal(c.get("milageafter")));
            check.addProperty("report_by", str(c.user, "name"));
            check.add("driver_cd", car.get("driver_cd"));
            check.add("driver_name", car.get("driver_name"));
            check.addProperty("error_no", errorNo);
            check.add("item", items);
            s.table("car_checks").add(check);
            car.addProperty("milage", new BigDecimal(c.get("milageafter")));
            JsonObject d = new JsonObject();
            d.addProperty("error_no", errorNo);
            return ok(d);
        });
        s.secured("updateCarCheckReport", c -> {
            JsonObject car = car(s, c.get("car_no"));
            if (car == null) return fail("查無此車號");
            JsonArray groups = new JsonArray();
            for (JsonElement e : JsonParser.parseString(c.get("item").isEmpty() ? "[]" : c.get("item")).getAsJsonArray()) {
                JsonObject group = group(e.getAsJsonObject(), e.getAsJsonObject().getAsJsonArray("detail").get(0).getAsJsonObject(), false);
                if (group.getAsJsonArray("items").size() > 0 || !str(group, "remark").isEmpty()) groups.add(group);
            }
            if (groups.size() == 0) return fail("請勾選異常項目");
            JsonObject d = new JsonObject();
            d.addProperty("error_no", newReport(s, c, car, groups));
            return ok(d);
        });
        s.secured("getCarError", c -> {
            List<JsonObject> rows = new ArrayList<>();
            long untreated = 0, process = 0;
            for (JsonElement e : s.table("car_errors")) {
                JsonObject r = e.getAsJsonObject();
                if (!c.get("station_cd").isEmpty() && !c.get("station_cd").equals(str(r, "station_cd"))) continue;
                if (!c.get("car_no").isEmpty() && !c.get("car_no").equalsIgnoreCase(str(r, "car_no"))) continue;
                if ("UNTREATED".equals(str(r, "status"))) untreated++;
                if ("PROCESS".equals(str(r, "status"))) process++;
                if (!c.get("status").equals(str(r, "status"))) continue;
                JsonObject row = new JsonObject();
                for (String k : new String[]{"error_no", "car_no", "report_by", "report_by_name", "station_cd"}) row.add(k, r.get(k));
                row.addProperty("id", rows.size() + 1);
                row.add("datetime", r.get("created_at"));
                row.addProperty("station_name", stationName(s, str(r, "station_cd")));
                rows.add(row);
            }
            rows.sort((a, b) -> str(b, "datetime").compareTo(str(a, "datetime")));
            JsonObject d = new JsonObject();
            d.add("list", DlvServer.GSON.toJsonTree(rows));
            d.add("expirationDays", s.db.getAsJsonObject("car_setting").get("expirationDays"));
            d.addProperty("countUntreated", untreated);
            d.addProperty("countProcess", process);
            d.add("carlookup", carNos(s, ""));
            d.add("stationlookup", stations(s));
            return ok(d);
        });
        s.secured("getCarErrorDetail", c -> {
            JsonObject r = find(s.table("car_errors"), "error_no", c.get("error_no"));
            return r == null ? fail("查無此異常單") : ok(detail(s, r));
        });
        s.secured("getErrorDetailByCarNo", c -> {
            JsonObject car = car(s, c.get("car_no"));
            JsonObject r = car == null ? null : find(s.table("car_errors"), "error_no", str(car, "lock_error_no"));
            return r == null ? fail("查無重大異常紀錄") : ok(detail(s, r));
        });
        s.secured("processError", c -> {
            JsonObject r = find(s.table("car_errors"), "error_no", c.get("error_no"));
            if (r == null) return fail("查無此異常單");
            if (!"UNTREATED".equals(str(r, "status"))) return fail("此異常單已開始處理");
            r.addProperty("status", "PROCESS");
            r.addProperty("process_by", c.account());
            r.addProperty("process_at", now());
            return ok(null);
        });
        s.secured("updateCarStatus", c -> {
            JsonObject car = car(s, c.get("car_no"));
            if (car == null) return fail("查無此車號");
            String today = now().substring(0, 10);
            if (!c.get("status").isEmpty()) {
                // error handling suspends ("repair") or restores ("normal") the car
                if (!"repair".equals(c.get("status")) && !"normal".equals(c.get("status"))) return fail("車輛狀態錯誤");
                car.addProperty("status", c.get("status"));
                return ok(null);
            }
            // dispatch management: the row's action moves the car on
            switch (str(manageRow(s, car, today), "button_desc")) {
                case "未出車":
                    car.addProperty("confirm_date", today);
                    return ok(null);
                case "進廠":
                    car.addProperty("workshop_date", today);
                    return ok(null);
                default:
                    return fail("此車輛狀態無法變更");
            }
        });
        s.secured("updateErrorReport", c -> {
            JsonObject r = find(s.table("car_errors"), "error_no", c.get("error_no"));
            if (r == null) return fail("查無此異常單");
            if (!"PROCESS".equals(str(r, "status"))) return fail("請先開始處理");
            JsonArray ids = JsonParser.parseString(c.get("error_ids").isEmpty() ? "[]" : c.get("error_ids")).getAsJsonArray();
            if (ids.size() == 0) return fail("請選擇要排除的項目");
            boolean open = false;
            for (JsonElement g : r.getAsJsonArray("groups")) {
                for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject item = i.getAsJsonObject();
                    if (ids.contains(item.get("error_id"))) item.addProperty("status_desc", "已排除");
                    open |= "未排除".equals(str(item, "status_desc"));
                }
            }
            if (!open) {
                r.addProperty("status", "FINISHED");
                r.addProperty("finished_at", now());
            }
            JsonObject d = new JsonObject();
            d.addProperty("status", open ? "處理中" : "已處理");
            return ok(d);
        });
        s.secured("updateCarErrorRemark", c -> {
            JsonObject r = find(s.table("car_errors"), "error_no", c.get("error_no"));
            if (r == null) return fail("查無此異常單");
            r.addProperty("remark", c.get("remark"));
            return ok(null);
        });
        s.secured("deletePhotoForCarError", c -> {
            JsonArray photos = s.table("car_photos");
            for (int i = 0; i < photos.size(); i++) {
                if (!str(photos.get(i).getAsJsonObject(), "file_id").equals(c.get("file_id"))) continue;
                photos.remove(i);
                return ok(null);
            }
            return fail("查無此照片");
        });
        s.secured("uploadPhotoForCarError", c -> {
            JsonObject r = find(s.table("car_errors"), "error_no", c.get("error_no"));
            if (r == null) return fail("查無此異常單");
            if (c.get("img").isEmpty()) return fail("沒有照片");
            long fileId = 0;
            for (JsonElement e : s.table("car_photos")) fileId = Math.max(fileId, e.getAsJsonObject().get("file_id").getAsLong());
            JsonObject photo = new JsonObject();
            photo.addProperty("file_id", fileId + 1);
            photo.addProperty("error_no", c.get("error_no"));
            // a check's photo belongs to its item's group, a report's photo to the report itself
            if ("carCheck".equals(c.get("task"))) photo.addProperty("item_id", Long.parseLong(c.get("error_id")));
            photo.addProperty("url", s.saveFile(c.get("filename"), c.get("img")));
            s.table("car_photos").add(photo);
            return ok(null);
        });
        s.secured("getCarManage", c -> {
            String today = now().substring(0, 10);
            JsonArray unexport = new JsonArray(), confirmed = new JsonArray(), export = new JsonArray();
            for (JsonElement e : s.table("cars")) {
                JsonObject car = e.getAsJsonObject();
                if (!c.get("station_cd").isEmpty() && !c.get("station_cd").equals(str(car, "station_cd"))) continue;
                if (!c.get("car_no").isEmpty() && !c.get("car_no").equalsIgnoreCase(str(car, "car_no"))) continue;
                JsonObject row = manageRow(s, car, today);
                switch (str(row, "button_desc")) {
                    case "未出車":
                        unexport.add(row);
                        break;
                    case "已完成":
                        export.add(row);
                        break;
                    default:
                        confirmed.add(row);
                }
            }
            JsonObject d = new JsonObject();
            d.add("unexportcar", unexport);
            d.addProperty("unexportcarcount", unexport.size());
            d.add("confirmnotexport", confirmed);
            d.addProperty("confirmnotexportcount", confirmed.size());
            d.add("hasexportcar", export);
            d.addProperty("hasexportcarcount", export.size());
            d.add("carlookup", carNos(s, ""));
            d.add("stationlookup", stations(s));
            return ok(d);
        });
        s.secured("updateCarStatusMulti", c -> {
            String today = now().substring(0, 10);
            int n = 0;
            for (JsonElement e : JsonParser.parseString(c.get("car_nos").isEmpty() ? "[]" : c.get("car_nos")).getAsJsonArray()) {
                JsonObject car = car(s, e.getAsString());
                if (car == null || !"未出車".equals(str(manageRow(s, car, today), "button_desc"))) continue;
                car.addProperty("confirm_date", today);
                n++;
            }
            return n == 0 ? fail("沒有需要確認的未出車車輛") : ok(null);
        });
        s.secured("getLockedCarList", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("cars")) {
                JsonObject car = e.getAsJsonObject();
                if (str(car, "lock_status").isEmpty()) continue;
                JsonObject r = find(s.table("car_errors"), "error_no", str(car, "lock_error_no"));
                // an unlocked car stays listed until its major error is finished
                if ("Y".equals(str(car, "lock_status")) && (r == null || "FINISHED".equals(str(r, "status")))) continue;
                if (!c.get("station_cd").isEmpty() && !c.get("station_cd").equals(str(car, "station_cd"))) continue;
                if (!c.get("car_no").isEmpty() && !c.get("car_no").equalsIgnoreCase(str(car, "car_no"))) continue;
                JsonObject row = new JsonObject();
                row.add("car_no", car.get("car_no"));
                row.add("station_cd", car.get("station_cd"));
                row.addProperty("station_nm", stationName(s, str(car, "station_cd")));
                row.add("unlock_status", car.get("lock_status"));
                list.add(row);
            }
            JsonObject d = new JsonObject();
            d.add("car", list);
            d.add("carlookup", carNos(s, "lock_status"));
            d.add("stationlookup", stations(s));
            return ok(d);
        });
        s.secured("unlockCarNo", c -> {
            JsonObject car = car(s, c.get("car_no"));
            if (car == null || !"N".equals(str(car, "lock_status"))) return fail("此車輛未被鎖定");
            car.addProperty("lock_status", "Y");
            car.addProperty("unlock_by", c.account());
            car.addProperty("unlock_at", now());
            return ok(null);
        });
    }

    private static JsonObject find(JsonArray table, String key, String value) {
        for (JsonElement e : table) {
            if (!value.isEmpty() && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject car(DlvServer s, String carNo) {
        return find(s.table("cars"), "car_no", carNo.trim().toUpperCase());
    }

    /** Car numbers; with a member name, only the cars that have it. */
    private static JsonArray carNos(DlvServer s, String with) {
        JsonArray nos = new JsonArray();
        for (JsonElement e : s.table("cars")) {
            if (with.isEmpty() || !str(e.getAsJsonObject(), with).isEmpty()) nos.add(str(e.getAsJsonObject(), "car_no"));
        }
        return nos;
    }

    private static JsonObject driver(String cd, String name) {
        JsonObject d = new JsonObject();
        d.addProperty("driver_cd", cd);
        d.addProperty("driver_name", name);
        return d;
    }

    private static String typeDescp(DlvServer s, JsonObject car) {
        return str(s.db.getAsJsonObject("car_types"), str(car, "type"));
    }

    private static String stationName(DlvServer s, String code) {
        JsonObject st = find(s.db.getAsJsonObject("dlv_info").getAsJsonArray("station"), "cust_no", code);
        return st == null ? "" : str(st, "cname");
    }

    /** The stations that have cars. */
    private static JsonArray stations(DlvServer s) {
        JsonArray list = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : s.table("cars")) {
            String code = str(e.getAsJsonObject(), "station_cd");
            if (seen.contains(code)) continue;
            seen.add(code);
            JsonObject st = new JsonObject();
            st.addProperty("station_cd", code);
            st.addProperty("station_name", stationName(s, code));
            list.add(st);
        }
        return list;
    }

    private static JsonObject todayCheck(DlvServer s, String carNo) {
        for (JsonElement e : s.table("car_checks")) {
            JsonObject ch = e.getAsJsonObject();
            if (carNo.equals(str(ch, "car_no")) && now().substring(0, 10).equals(str(ch, "date"))) return ch;
        }
        return null;
    }

    /** Why a reading can't be the car's new mileage, or null: above the last, within the step and the total. */
    private static String mileRefused(JsonObject car, String text) {
        BigDecimal mile;
        try {
            mile = new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return "請填入里程數";
        }
        BigDecimal last = car.get("milage").getAsBigDecimal();
        if (mile.compareTo(last) <= 0) return "里程數不可以低於或等於上次里程數!";
        if (mile.compareTo(car.get("totallimit").getAsBigDecimal()) > 0) return "里程數已超過上限";
        if (mile.compareTo(last.add(car.get("milagelimit").getAsBigDecimal())) > 0) return "里程數異常";
        return null;
    }

    /** The groups of the car's reports not yet finished. */
    private static List<JsonObject> openGroups(DlvServer s, String carNo) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement e : s.table("car_errors")) {
            JsonObject r = e.getAsJsonObject();
            if (!carNo.equals(str(r, "car_no")) || "FINISHED".equals(str(r, "status"))) continue;
            for (JsonElement g : r.getAsJsonArray("groups")) groups.add(g.getAsJsonObject());
        }
        return groups;
    }

    /** The still-open abnormal items of the car, which the next daily check shows locked. */
    private static JsonArray openItems(DlvServer s, String carNo) {
        JsonArray list = new JsonArray();
        for (JsonObject g : openGroups(s, carNo)) {
            for (JsonElement i : g.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                if (!"未排除".equals(str(item, "status_desc"))) continue;
                JsonObject open = new JsonObject();
                open.add("id", g.get("item_id"));
                open.add("error_id", item.get("option_id"));
                open.add("remark", g.get("remark"));
                list.add(open);
            }
        }
        return list;
    }

    private static JsonArray lastErrors(DlvServer s, String carNo) {
        JsonArray list = new JsonArray();
        for (JsonObject g : openGroups(s, carNo)) {
            for (JsonElement i : g.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                if ("未排除".equals(str(item, "status_desc"))) list.add(str(g, "name") + " - " + (str(item, "name").isEmpty() ? "異常" : str(item, "name")));
            }
        }
        return list;
    }

    private static String latestOpen(DlvServer s, String carNo) {
        String no = null;
        for (JsonElement e : s.table("car_errors")) {
            JsonObject r = e.getAsJsonObject();
            if (carNo.equals(str(r, "car_no")) && !"FINISHED".equals(str(r, "status"))) no = str(r, "error_no");
        }
        return no;
    }

    /** One reported item: its checked options become error items (olderror ones are already open). */
    private static JsonObject group(JsonObject item, JsonObject answer, boolean itemAlone) {
        JsonObject g = new JsonObject();
        g.add("item_id", item.get("id"));
        g.add("name", item.get("name"));
        g.addProperty("remark", str(answer, "remark"));
        JsonArray errors = new JsonArray();
        if (answer.has("options") && answer.get("options").isJsonArray()) for (JsonElement o : answer.getAsJsonArray("options")) {
            JsonObject opt = o.getAsJsonObject();
            if (!"Y".equals(str(opt, "checked")) || "Y".equals(str(opt, "olderror"))) continue;
            errors.add(errorItem(opt.get("error_id"), str(opt, "name"), str(item, "name")));
        }
        // an item marked abnormal with no option chosen is one error of its own
        if (itemAlone && errors.size() == 0) errors.add(errorItem(null, null, str(item, "name")));
        g.add("items", errors);
        return g;
    }

    private static JsonObject errorItem(JsonElement option, String name, String type) {
        JsonObject e = new JsonObject();
        e.add("option_id", option);
        e.addProperty("name", name);
        e.addProperty("error_type", type);
        e.addProperty("status_desc", "未排除");
        return e;
    }

    private static long nextErrorId(DlvServer s) {
        long max = 0;
        for (JsonElement e : s.table("car_errors")) {
            for (JsonElement g : e.getAsJsonObject().getAsJsonArray("groups")) {
                for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) max = Math.max(max, i.getAsJsonObject().get("error_id").getAsLong());
            }
        }
        return max + 1;
    }

    /** Opens an error report for the car; a major error locks the car until it is unlocked. */
    private static String newReport(DlvServer s, DlvServer.Call c, JsonObject car, JsonArray groups) {
        String prefix = "E" + now().substring(0, 10).replace("-", "");
        int n = 1;
        for (JsonElement e : s.table("car_errors")) if (str(e.getAsJsonObject(), "error_no").startsWith(prefix)) n++;
        String errorNo = prefix + String.format("%03d", n);
        JsonObject r = new JsonObject();
        r.addProperty("error_no", errorNo);
        r.add("car_no", car.get("car_no"));
        r.add("station_cd", car.get("station_cd"));
        r.addProperty("status", "UNTREATED");
        r.addProperty("report_by", c.account());
        r.addProperty("report_by_name", str(c.user, "name"));
        r.addProperty("created_at", now());
        r.addProperty("remark", "");
        long next = nextErrorId(s);
        for (JsonElement g : groups) {
            for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) {
                i.getAsJsonObject().addProperty("error_id", next++);
                if (!isMajor(s, str(i.getAsJsonObject(), "option_id"))) continue;
                car.addProperty("lock_status", "N");
                car.addProperty("lock_error_no", errorNo);
            }
        }
        r.add("groups", groups);
        s.table("car_errors").add(r);
        return errorNo;
    }

    private static boolean isMajor(DlvServer s, String optionId) {
        for (JsonElement t : s.table("car_templates")) {
            for (JsonElement i : t.getAsJsonObject().getAsJsonArray("item")) {
                for (JsonElement d : i.getAsJsonObject().getAsJsonArray("detail")) {
                    if (!d.getAsJsonObject().has("options")) continue;
                    for (JsonElement o : d.getAsJsonObject().getAsJsonArray("options")) {
                        if (!optionId.isEmpty() && optionId.equals(str(o.getAsJsonObject(), "error_id"))) return "Y".equals(str(o.getAsJsonObject(), "major"));
                    }
                }
            }
        }
        return false;
    }

    /** The URLs of a report's photos: of one item's group, or (itemId null) of the report itself. */
    private static JsonArray urls(DlvServer s, String errorNo, Long itemId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("car_photos")) {
            JsonObject p = e.getAsJsonObject();
            if (!str(p, "error_no").equals(errorNo)) continue;
            if (itemId == null ? p.has("item_id") : !p.has("item_id") || p.get("item_id").getAsLong() != itemId) continue;
            if (itemId != null) {
                list.add(str(p, "url"));
            } else {
                JsonObject u = new JsonObject();
                u.add("id", p.get("file_id"));
                u.add("imgurl", p.get("url"));
                list.add(u);
            }
        }
        return list;
    }

    private static JsonObject detail(DlvServer s, JsonObject r) {
        JsonObject car = car(s, str(r, "car_no"));
        JsonObject header = new JsonObject();
        for (String k : new String[]{"error_no", "car_no", "created_at", "remark"}) header.add(k, r.get(k));
        String status = str(r, "status");
        header.addProperty("button_status", "UNTREATED".equals(status) ? "開始處理" : "FINISHED".equals(status) ? "已處理"
                : car != null && "repair".equals(str(car, "status")) ? "恢復使用" : "暫停使用");
        header.add("imglimit", s.db.getAsJsonObject("car_setting").get("report_imglimit"));
        header.add("imgurl", urls(s, str(r, "error_no"), null));
        JsonArray groups = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("name", g.get("name"));
            out.add("remark", g.get("remark"));
            out.add("imgurl", urls(s, str(r, "error_no"), g.get("item_id").getAsLong()));
            out.add("list", g.get("items"));
            groups.add(out);
        }
        JsonObject d = new JsonObject();
        d.addProperty("show_update_button", "FINISHED".equals(status) ? "N" : "Y");
        d.add("header", header);
        d.add("detail", groups);
        return d;
    }

    /** The car's row of dispatch management today; its button_desc names the state. */
    private static JsonObject manageRow(DlvServer s, JsonObject car, String today) {
        JsonObject row = new JsonObject();
        row.add("car_no", car.get("car_no"));
        row.add("station_cd", car.get("station_cd"));
        row.addProperty("station_name", stationName(s, str(car, "station_cd")));
        JsonObject check = todayCheck(s, str(car, "car_no"));
        if (check != null) {
            row.addProperty("button_desc", "已完成");
            row.addProperty("descp", "已完成車輛檢查");
            row.add("datetime", check.get("datetime"));
            row.add("report_by", check.get("report_by"));
        } else if ("repair".equals(str(car, "status"))) {
            row.addProperty("button_desc", today.equals(str(car, "workshop_date")) ? "已進廠" : "進廠");
            row.addProperty("descp", "暫停使用");
        } else {
            row.addProperty("button_desc", today.equals(str(car, "confirm_date")) ? "已確認" : "未出車");
            row.addProperty("descp", "尚未完成車輛檢查");
        }
        return row;
    }
}
