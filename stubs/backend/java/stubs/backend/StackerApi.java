/*
 * Stand-in for the delivery backend (see DlvServer): forklifts ("stackers") — their daily and monthly
 * checks with the templates behind them, error reports with items, remarks and photos, and each
 * stacker's state for usage management. Seed: stacker.json.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubs.backend.DlvServer.fail;
import static stubs.backend.DlvServer.now;
import static stubs.backend.DlvServer.ok;
import static stubs.backend.DlvServer.str;

final class StackerApi {

    private StackerApi() {
    }

    static void register(DlvServer s) {
        s.secured("getStackerList", c -> {
            JsonArray nos = new JsonArray();
            for (JsonElement e : s.table("stackers")) {
                if (str(e.getAsJsonObject(), "station_cd").equals(str(c.user, "s_key"))) nos.add(str(e.getAsJsonObject(), "no"));
            }
            JsonObject d = new JsonObject();
            d.add("stacker", nos);
            return ok(d);
        });
        s.secured("getStackerCheckItem", c -> {
            JsonObject st = stacker(s, c.get("car_no"));
            if (st == null) return fail("查無此堆高機");
            JsonObject d = new JsonObject();
            d.add("daily", carCheck(s, st, check(s, str(st, "no"), "daily")));
            d.add("monthly", carCheck(s, st, check(s, str(st, "no"), "monthly")));
            return ok(d);
        });
        s.secured("updateStackerCheckDaily", c -> {
            JsonObject st = stacker(s, c.get("car_no"));
            String kind = c.get("check_type");
            if (st == null) return fail("查無此堆高機");
            if (!kind.equals("daily") && !kind.equals("monthly")) return fail("點檢類別錯誤");
            if (check(s, str(st, "no"), kind) != null) return fail(kind.equals("daily") ? "今日已完成日點檢" : "本月已完成月點檢");
            BigDecimal hours = st.get("hours").getAsBigDecimal();
            if (kind.equals("daily")) {
                if (c.get("milageafter").isEmpty()) return fail("請填入時數");
                if (new BigDecimal(c.get("milageafter")).compareTo(hours) < 0) return fail("時數不可以低於上次時數!");
            }
            JsonArray groups = c.get("item").isEmpty() ? new JsonArray() : JsonParser.parseString(c.get("item")).getAsJsonArray();
            if (groups.size() == 0) return fail("每一項都需選擇");
            String no = nextNo(s);
            JsonArray errors = new JsonArray();
            for (JsonElement g : groups) {
                for (JsonElement e : g.getAsJsonObject().getAsJsonArray("detail")) {
                    JsonObject d = e.getAsJsonObject();
                    JsonObject abnormal = d.getAsJsonArray("options").get(1).getAsJsonObject();
                    if (str(d.getAsJsonArray("options").get(0).getAsJsonObject(), "checked").isEmpty() || str(abnormal, "checked").isEmpty()) return fail("每一項都需選擇");
                    d.add("imgurl", new JsonArray());
                    if (!"Y".equals(str(abnormal, "checked"))) continue;
                    if (!"Y".equals(str(abnormal, "olderror"))) {
                        errors.add(errorGroup(s, d, str(d, "inspection"), str(g.getAsJsonObject(), "name")));
                    } else if ("Y".equals(str(d, "newremark"))) {
                        for (JsonObject open : openGroups(s, str(st, "no"))) {
                            if (str(open, "item_id").equals(str(d, "id"))) open.addProperty("remark", str(d, "remark"));
                        }
                    }
                }
            }
            if (errors.size() > 0) addReport(s, c, st, no, errors);
            JsonObject check = new JsonObject();
            check.addProperty("error_no", no);
            check.addProperty("car_no", str(st, "no"));
            check.addProperty("check_type", kind);
            check.addProperty("period", period(kind));
            check.add("hours_before", st.get("hours"));
            check.addProperty("hours", kind.equals("daily") ? new BigDecimal(c.get("milageafter")) : hours);
            check.addProperty("report_by", str(c.user, "name"));
            check.addProperty("created_at", now());
            check.add("finishcheckdata", groups);
            s.table("stacker_checks").add(check);
            if (kind.equals("daily")) st.add("hours", check.get("hours"));
            JsonObject d = new JsonObject();
            d.addProperty("error_no", no);
            return ok(d);
        });
        s.secured("updateStackerCheckReport", c -> {
            JsonObject st = stacker(s, c.get("car_no"));
            if (st == null) return fail("查無此堆高機");
            if (check(s, str(st, "no"), "daily") == null) return fail("請先完成今日日點檢");
            JsonArray errors = new JsonArray();
            if (!c.get("errorlist").isEmpty()) {
                for (JsonElement g : JsonParser.parseString(c.get("errorlist")).getAsJsonArray()) {
                    for (JsonElement e : g.getAsJsonObject().getAsJsonArray("detail")) {
                        JsonObject d = e.getAsJsonObject();
                        if (!str(d, "remark").isEmpty() || "Y".equals(str(d, "haveimg"))) {
                            errors.add(errorGroup(s, d, str(d, "name"), str(g.getAsJsonObject(), "name")));
                        }
                    }
                }
            }
            if (errors.size() == 0) return fail("請至少填寫一項異常");
            String no = nextNo(s);
            addReport(s, c, st, no, errors);
            JsonObject d = new JsonObject();
            d.addProperty("error_no", no);
            return ok(d);
        });

        s.secured("getStackerError", c -> {
            JsonArray list = new JsonArray();
            int untreated = 0, process = 0;
            for (JsonElement e : s.table("stacker_errors")) {
                JsonObject r = e.getAsJsonObject();
                if (!matches(s, r, c.get("station_cd"), c.get("car_no"))) continue;
                if (str(r, "status").equals("UNTREATED")) untreated++;
                if (str(r, "status").equals("PROCESS")) process++;
                if (!str(r, "status").equals(c.get("status"))) continue;
                JsonObject row = new JsonObject();
                for (String k : new String[]{"error_no", "car_no", "report_by", "report_by_name", "station_cd"}) row.add(k, r.get(k));
                row.add("datetime", r.get("created_at"));
                row.addProperty("station_name", stationName(s, str(r, "station_cd")));
                list.add(row);
            }
            JsonObject d = lookups(s);
            d.add("list", list);
            d.add("expirationDays", s.db.getAsJsonObject("stacker_setting").get("expiration_days"));
            d.addProperty("countUntreated", untreated);
            d.addProperty("countProcess", process);
            return ok(d);
        });
        s.secured("getStackerErrorDetail", c -> {
            JsonObject r = report(s, c.get("error_no"));
            if (r == null) return fail("查無此單號");
            JsonObject header = new JsonObject();
            for (String k : new String[]{"error_no", "car_no", "created_at", "remark", "imgurl"}) header.add(k, r.get(k));
            header.addProperty("button_status", str(r, "status").equals("UNTREATED") ? "開始處理"
                    : "repair".equals(str(stacker(s, str(r, "car_no")), "status")) ? "恢復使用" : "暫停使用");
            header.add("imglimit", s.db.getAsJsonObject("stacker_setting").get("report_imglimit"));
            JsonObject d = new JsonObject();
            d.addProperty("show_update_button", str(r, "status").equals("FINISHED") ? "N" : "Y");
            d.add("header", header);
            d.add("detail", r.get("detail"));
            return ok(d);
        });
        s.secured("processStackerError", c -> {
            JsonObject r = report(s, c.get("error_no"));
            if (r == null) return fail("查無此單號");
            if (!str(r, "status").equals("UNTREATED")) return fail("此單號已開始處理");
            r.addProperty("status", "PROCESS");
            r.addProperty("process_by", c.account());
            r.addProperty("process_at", now());
            return ok(null);
        });
        s.secured("updateStackerStatus", c -> {
            JsonObject st = stacker(s, c.get("car_no"));
            if (st == null) return fail("查無此堆高機");
            String status = c.get("status");
            if (!status.isEmpty()) {
                // Error handling: suspend ("repair") or restore ("normal") the stacker.
                if (!status.equals("repair") && !status.equals("normal")) return fail("狀態錯誤");
                st.addProperty("status", status);
                if (status.equals("normal")) st.addProperty("workshop", "N");
                return ok(null);
            }
            // Usage management: the row's action.
            switch (usage(s, st)) {
                case "未使用":
                    st.addProperty("confirm_date", period("daily"));
                    return ok(null);
                case "進廠":
                    st.addProperty("workshop", "Y");
                    return ok(null);
                default:
                    return fail("此堆高機狀態無法變更");
            }
        });
        s.secured("updateStackerStatusMulti", c -> {
            int n = 0;
            for (JsonElement e : JsonParser.parseString(c.get("car_nos").isEmpty() ? "[]" : c.get("car_nos")).getAsJsonArray()) {
                JsonObject st = stacker(s, e.getAsString());
                if (st == null || !usage(s, st).equals("未使用")) continue;
                st.addProperty("confirm_date", period("daily"));
                n++;
            }
            return n == 0 ? fail("沒有可確認的堆高機") : ok(null);
        });
        s.secured("updateStackerErrorReport", c -> {
            JsonObject r = report(s, c.get("error_no"));
            if (r == null) return fail("查無此單號");
            if (!str(r, "status").equals("PROCESS")) return fail("請先開始處理");
            JsonArray ids = JsonParser.parseString(c.get("error_ids").isEmpty() ? "[]" : c.get("error_ids")).getAsJsonArray();
            boolean open = false;
            for (JsonElement g : r.getAsJsonArray("detail")) {
                for (JsonElement e : g.getAsJsonObject().getAsJsonArray("list")) {
                    JsonObject item = e.getAsJsonObject();
                    if (ids.contains(item.get("error_id"))) item.addProperty("status_desc", "已排除");
                    open |= item.get("status_desc").getAsString().equals("未排除");
                }
            }
            if (!open) {
                r.addProperty("status", "FINISHED");
                r.addProperty("finish_at", now());
            }
            JsonObject d = new JsonObject();
            d.addProperty("status", open ? "處理中" : "已處理");
            return ok(d);
        });
        s.secured("updateStackerErrorRemark", c -> {
            JsonObject r = report(s, c.get("error_no"));
            if (r == null) return fail("查無此單號");
            r.addProperty("remark", c.get("remark"));
            return ok(null);
        });
        s.secured("deletePhotoForStackerError", c -> {
            for (JsonElement e : s.table("stacker_errors")) {
                JsonArray photos = e.getAsJsonObject().getAsJsonArray("imgurl");
                for (int i = 0; i < photos.size(); i++) {
                    if (str(photos.get(i).getAsJsonObject(), "id").equals(c.get("file_id"))) {
                        photos.remove(i);
                        return ok(null);
                    }
                }
            }
            return fail("查無此照片");
        });
        s.secured("uploadPhotoForStackerError", c -> {
            if (c.get("img").isEmpty()) return fail("沒有照片");
            JsonObject r = report(s, c.get("error_no"));
            if (c.get("task").equals("stackerError")) {
                if (r == null) return fail("查無此單號");
                JsonObject photo = new JsonObject();
                photo.addProperty("id", seq(s, "file_id"));
                photo.addProperty("imgurl", s.saveFile(c.get("filename"), c.get("img")));
                r.getAsJsonArray("imgurl").add(photo);
                return ok(null);
            }
            // A check item's photo: onto that item of the check and onto its group of the report.
            List<JsonObject> targets = new ArrayList<>();
            for (JsonElement e : s.table("stacker_checks")) {
                if (!str(e.getAsJsonObject(), "error_no").equals(c.get("error_no"))) continue;
                for (JsonElement g : e.getAsJsonObject().getAsJsonArray("finishcheckdata")) {
                    for (JsonElement d : g.getAsJsonObject().getAsJsonArray("detail")) {
                        if (str(d.getAsJsonObject(), "id").equals(c.get("error_id"))) targets.add(d.getAsJsonObject());
                    }
                }
            }
            if (r != null) {
                for (JsonElement g : r.getAsJsonArray("detail")) {
                    if (str(g.getAsJsonObject(), "item_id").equals(c.get("error_id"))) targets.add(g.getAsJsonObject());
                }
            }
            if (targets.isEmpty()) return fail("查無此單號");
            String url = s.saveFile(c.get("filename"), c.get("img"));
            for (JsonObject t : targets) t.getAsJsonArray("imgurl").add(url);
            return ok(null);
        });
        s.secured("getStackerManage", c -> {
            JsonArray unused = new JsonArray(), confirmed = new JsonArray(), used = new JsonArray();
            for (JsonElement e : s.table("stackers")) {
                JsonObject st = e.getAsJsonObject();
                if (!matches(s, st, c.get("station_cd"), c.get("car_no"))) continue;
                JsonObject check = check(s, str(st, "no"), "daily");
                String usage = usage(s, st);
                JsonObject row = new JsonObject();
                row.add("car_no", st.get("no"));
                row.addProperty("button_desc", usage);
                row.addProperty("descp", "repair".equals(str(st, "status")) ? "停用維修中" : "");
                row.add("station_cd", st.get("station_cd"));
                row.addProperty("station_name", stationName(s, str(st, "station_cd")));
                if (check != null) {
                    row.add("datetime", check.get("created_at"));
                    row.add("report_by", check.get("report_by"));
                }
                (usage.equals("已完成") ? used : usage.equals("未使用") || usage.equals("進廠") ? unused : confirmed).add(row);
            }
            JsonObject d = lookups(s);
            d.add("unexportcar", unused);
            d.addProperty("unexportcarcount", unused.size());
            d.add("confirmnotexport", confirmed);
            d.addProperty("confirmnotexportcount", confirmed.size());
            d.add("hasexportcar", used);
            d.addProperty("hasexportcarcount", used.size());
            return ok(d);
        });
    }

    // ---- what the car endpoints answer for stackers ----

    /** The user's default stacker number, "" when none. */
    static String defaultNo(DlvServer s, String account) {
        JsonObject defaults = s.db.getAsJsonObject("stacker_defaults");
        return defaults.has(account) ? defaults.get(account).getAsString() : "";
    }

    /** The template manifest of the stacker's type, or null when no is not a stacker. */
    static JsonObject finalUpdate(DlvServer s, String no) {
        JsonObject st = stacker(s, no);
        if (st == null) return null;
        for (JsonElement e : s.table("stacker_final_update")) {
            if (str(e.getAsJsonObject(), "type").equals(str(st, "type"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The stacker template with this code (DataItem), or null. */
    static JsonObject itemData(DlvServer s, String code) {
        JsonObject t = s.db.getAsJsonObject("stacker_templates");
        return t.has(code) ? t.getAsJsonObject(code) : null;
    }

    // ---- state helpers ----

    private static JsonObject stacker(DlvServer s, String no) {
        for (JsonElement e : s.table("stackers")) {
            if (str(e.getAsJsonObject(), "no").equalsIgnoreCase(no.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject report(DlvServer s, String errorNo) {
        for (JsonElement e : s.table("stacker_errors")) {
            if (str(e.getAsJsonObject(), "error_no").equals(errorNo)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Today ("yyyy-MM-dd") for a daily check, this month ("yyyy-MM") for a monthly one. */
    private static String period(String kind) {
        return new SimpleDateFormat(kind.equals("daily") ? "yyyy-MM-dd" : "yyyy-MM").format(new Date());
    }

    /** The stacker's check of this kind in the current period, or null. */
    private static JsonObject check(DlvServer s, String no, String kind) {
        for (JsonElement e : s.table("stacker_checks")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "car_no").equals(no) && str(c, "check_type").equals(kind) && str(c, "period").equals(period(kind))) return c;
        }
        return null;
    }

    /** The DataCarCheck of one kind: the hour meter, the open errors and, when done, the answers. */
    private static JsonObject carCheck(DlvServer s, JsonObject st, JsonObject check) {
        JsonObject o = new JsonObject();
        o.add("car_no", st.get("no"));
        o.addProperty("cartype", str(finalUpdate(s, str(st, "no")), "type_descp"));
        o.add("milagebefore", check == null ? st.get("hours") : check.get("hours_before"));
        o.add("milageafter", check == null ? null : check.get("hours"));
        o.add("milagelimit", st.get("hour_limit"));
        o.add("imglimit", s.db.getAsJsonObject("stacker_setting").get("imglimit"));
        o.addProperty("showcheckview", check == null);
        o.add("finishcheckdata", check == null ? null : check.get("finishcheckdata"));
        o.add("report_by", check == null ? null : check.get("report_by"));
        JsonArray last = new JsonArray(), open = new JsonArray();
        for (JsonElement e : s.table("stacker_errors")) {
            JsonObject r = e.getAsJsonObject();
            if (!str(r, "car_no").equals(str(st, "no")) || str(r, "status").equals("FINISHED")) continue;
            for (JsonElement g : r.getAsJsonArray("detail")) {
                for (JsonElement i : g.getAsJsonObject().getAsJsonArray("list")) {
                    if (!str(i.getAsJsonObject(), "status_desc").equals("未排除")) continue;
                    JsonObject item = new JsonObject();
                    item.add("id", g.getAsJsonObject().get("item_id"));
                    item.add("error_id", i.getAsJsonObject().get("error_id"));
                    item.add("remark", g.getAsJsonObject().get("remark"));
                    open.add(item);
                    last.add(str(r, "created_at").substring(0, 10) + " " + str(g.getAsJsonObject(), "name") + " : " + str(g.getAsJsonObject(), "remark"));
                }
            }
        }
        o.add("lasterror", last);
        o.add("dailycheck", open);
        return o;
    }

    /** The groups of the stacker's reports that are still open. */
    private static List<JsonObject> openGroups(DlvServer s, String no) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement e : s.table("stacker_errors")) {
            JsonObject r = e.getAsJsonObject();
            if (!str(r, "car_no").equals(no) || str(r, "status").equals("FINISHED")) continue;
            for (JsonElement g : r.getAsJsonArray("detail")) groups.add(g.getAsJsonObject());
        }
        return groups;
    }

    /** One detail group of a report: the item answered abnormal, with one error item to clear. */
    private static JsonObject errorGroup(DlvServer s, JsonObject d, String errorName, String groupName) {
        JsonObject error = new JsonObject();
        error.addProperty("error_id", seq(s, "error_id"));
        error.addProperty("name", errorName);
        error.addProperty("error_type", groupName);
        error.addProperty("status_desc", "未排除");
        JsonObject g = new JsonObject();
        g.add("item_id", d.get("id"));
        g.add("name", d.get("name"));
        g.addProperty("remark", str(d, "remark"));
        g.add("imgurl", new JsonArray());
        JsonArray list = new JsonArray();
        list.add(error);
        g.add("list", list);
        return g;
    }

    private static void addReport(DlvServer s, DlvServer.Call c, JsonObject st, String no, JsonArray errors) {
        JsonObject r = new JsonObject();
        r.addProperty("error_no", no);
        r.add("car_no", st.get("no"));
        r.add("station_cd", st.get("station_cd"));
        r.addProperty("report_by", c.account());
        r.addProperty("report_by_name", str(c.user, "name"));
        r.addProperty("created_at", now());
        r.addProperty("status", "UNTREATED");
        r.addProperty("remark", "");
        r.add("imgurl", new JsonArray());
        r.add("detail", errors);
        s.table("stacker_errors").add(r);
    }

    /** The next number of today's series "ST" + yyyyMMdd + 3 digits, shared by checks and reports. */
    private static String nextNo(DlvServer s) {
        String prefix = "ST" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        int n = 0;
        for (String table : new String[]{"stacker_checks", "stacker_errors"}) {
            for (JsonElement e : s.table(table)) {
                if (str(e.getAsJsonObject(), "error_no").startsWith(prefix)) n = Math.max(n, Integer.parseInt(str(e.getAsJsonObject(), "error_no").substring(10)));
            }
        }
        return prefix + String.format("%03d", n + 1);
    }

    private static long seq(DlvServer s, String key) {
        JsonObject seq = s.db.getAsJsonObject("stacker_seq");
        long next = seq.get(key).getAsLong() + 1;
        seq.addProperty(key, next);
        return next;
    }

    /**
     * Today's usage of a stacker: 已完成 (checked today, used), 進廠 (suspended, to the workshop),
     * 已進廠 (in the workshop), 已確認 (confirmed unused today) or 未使用.
     */
    private static String usage(DlvServer s, JsonObject st) {
        if (check(s, str(st, "no"), "daily") != null) return "已完成";
        if ("repair".equals(str(st, "status"))) return "Y".equals(str(st, "workshop")) ? "已進廠" : "進廠";
        return period("daily").equals(str(st, "confirm_date")) ? "已確認" : "未使用";
    }

    /** The search filters: station code exact, number in part; "" matches all. */
    private static boolean matches(DlvServer s, JsonObject o, String station, String no) {
        String n = o.has("no") ? str(o, "no") : str(o, "car_no");
        return (station.isEmpty() || station.equals(str(o, "station_cd"))) && n.toUpperCase().contains(no.toUpperCase());
    }

    private static String stationName(DlvServer s, String cd) {
        for (JsonElement e : s.db.getAsJsonObject("dlv_info").getAsJsonArray("station")) {
            if (str(e.getAsJsonObject(), "cust_no").equals(cd)) return str(e.getAsJsonObject(), "cname");
        }
        return "";
    }

    /** carlookup (every stacker number) and stationlookup (their stations) for the search dialogs. */
    private static JsonObject lookups(DlvServer s) {
        JsonArray cars = new JsonArray(), stations = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : s.table("stackers")) {
            JsonObject st = e.getAsJsonObject();
            cars.add(str(st, "no"));
            if (seen.contains(str(st, "station_cd"))) continue;
            seen.add(str(st, "station_cd"));
            JsonObject station = new JsonObject();
            station.add("station_cd", st.get("station_cd"));
            station.addProperty("station_name", stationName(s, str(st, "station_cd")));
            stations.add(station);
        }
        JsonObject d = new JsonObject();
        d.add("carlookup", cars);
        d.add("stationlookup", stations);
        return d;
    }
}
