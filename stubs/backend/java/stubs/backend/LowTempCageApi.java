/*
 * Stand-in for the delivery backend (see DlvServer): low-temperature cage records, their anomalies
 * and photos. Records are kept in "lowtemp_records"; photo limits, the temperature ranges and the
 * standards a cage is checked against in "lowtemp_setting" (seed: data/lowtemp.json).
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static stubs.backend.DlvServer.fail;
import static stubs.backend.DlvServer.now;
import static stubs.backend.DlvServer.ok;
import static stubs.backend.DlvServer.str;

final class LowTempCageApi {

    private LowTempCageApi() {
    }

    static void register(DlvServer s) {
        s.secured("getLowTempCageImgLimit", c -> {
            JsonObject d = new JsonObject();
            d.add("imglimit", setting(s).get("imglimit"));
            d.add("postwords", setting(s).get("postwords"));
            return ok(d);
        });
        s.secured("getTemperatureRange", c -> ok(setting(s).get("range")));
        s.secured("createLowTempCageData", c -> {
            boolean known = false;
            for (JsonElement e : s.db.getAsJsonObject("lowtemp_init").getAsJsonArray("come_from_station")) {
                JsonObject st = e.getAsJsonObject();
                known |= str(st, "station_cd").equals(c.get("station_cd")) && str(st, "station_name").equals(c.get("station_name"));
            }
            if (!known) return fail("籠車來源站所不存在");
            if (c.get("car_no").trim().isEmpty()) return fail("請填入籠車車號");
            if (!Arrays.asList("freez", "refrigerate", "mix").contains(c.get("type_cd"))) return fail("冷凍、冷藏、混籠請擇一");
            if (!c.get("temperature").matches("-?\\d+") || !c.get("pallet_nums").matches("\\d+")) return fail("溫度或蓄冷板數量格式錯誤");
            for (String k : new String[]{"middle_partition", "waterproof_cloth", "water_leakage"}) {
                if (!Arrays.asList("Y", "N").contains(c.get(k))) return fail("中隔板、防水布、漏水請擇一");
            }
            JsonObject r = new JsonObject();
            String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
            int n = 1;
            for (JsonElement e : s.table("lowtemp_records")) {
                if (str(e.getAsJsonObject(), "error_no").startsWith("LT" + day)) n++;
            }
            r.addProperty("error_no", "LT" + day + String.format("%04d", n));
            r.addProperty("created_by", c.account());
            r.addProperty("created_by_name", str(c.user, "name"));
            r.addProperty("station_no", str(c.user, "s_key"));
            r.addProperty("station_no_name", str(c.user, "station_nm"));
            for (String k : new String[]{"user", "station_cd", "station_name", "car_no", "type_cd", "middle_partition", "waterproof_cloth", "water_leakage"}) {
                r.addProperty(k, c.get(k));
            }
            for (String k : new String[]{"remark", "error_cd", "error_descp"}) r.addProperty(k, c.get(k).isEmpty() ? null : c.get(k));
            r.addProperty("temperature", Long.parseLong(c.get("temperature")));
            r.addProperty("pallet_nums", Long.parseLong(c.get("pallet_nums")));
            r.addProperty("has_error", "1".equals(c.get("has_error")) ? 1 : 0);
            r.addProperty("report_time", c.get("report_time").isEmpty() ? now() : c.get("report_time"));
            r.addProperty("status", "1".equals(c.get("has_error")) ? "UNTREATED" : "REPORTED");
            for (String k : new String[]{"imgurl", "postimgurl", "manage_imgurl"}) r.add(k, new JsonArray());
            s.table("lowtemp_records").add(r);
            JsonObject d = new JsonObject();
            d.addProperty("error_no", str(r, "error_no"));
            return ok(d);
        });
        s.secured("getLowTempCageHistory", c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : s.table("lowtemp_records")) {
                if (c.account().equals(str(e.getAsJsonObject(), "created_by"))) mine.add(view(s, e.getAsJsonObject()));
            }
            mine.sort((a, b) -> str(b, "report_time").compareTo(str(a, "report_time")));
            JsonObject d = new JsonObject();
            d.add("history", DlvServer.GSON.toJsonTree(mine));
            return ok(d);
        });
        s.secured("getLowTempCageManage", c -> {
            if (!mayManage(c)) return fail("您沒有低溫籠車異常處理的權限");
            JsonArray errors = new JsonArray(), unfinished = new JsonArray(), finished = new JsonArray();
            for (JsonElement e : s.table("lowtemp_records")) {
                JsonObject r = e.getAsJsonObject();
                String station = str(c.user, "s_key");
                if (!station.equals(str(r, "station_no")) && !station.equals(str(r, "station_cd"))) continue;
                JsonObject v = view(s, r);
                if (v.getAsJsonArray("error_type_kind").size() > 0) errors.add(v);
                if ("UNTREATED".equals(str(r, "status"))) unfinished.add(v);
                if ("FINISHED".equals(str(r, "status"))) finished.add(v);
            }
            JsonObject d = new JsonObject();
            d.add("daylimit", setting(s).get("daylimit"));
            d.add("errorlist", errors);
            d.addProperty("errorlistNum", errors.size());
            d.add("unfinished", unfinished);
            d.addProperty("unfinishedNum", unfinished.size());
            d.add("hasfinished", finished);
            d.addProperty("hasfinishedNum", finished.size());
            return ok(d);
        });
        s.secured("updateLowTempCageManage", c -> {
            if (!mayManage(c)) return fail("您沒有低溫籠車異常處理的權限");
            JsonObject r = record(s, c.get("error_no"));
            if (r == null) return fail("查無此筆紀錄");
            if (!"UNTREATED".equals(str(r, "status"))) return fail("此筆紀錄不需處理或已處理");
            if (!"FINISHED".equals(c.get("status"))) return fail("狀態錯誤");
            if (c.get("remark").trim().isEmpty()) return fail("異常處理說明需填寫");
            r.addProperty("status", "FINISHED");
            r.addProperty("process_remark", c.get("remark"));
            r.addProperty("process_by", c.account());
            r.addProperty("process_name", str(c.user, "name"));
            r.addProperty("process_at", now());
            return ok(null);
        });
        s.secured("uploadPhotoForLowTempCage", c -> {
            JsonObject r = record(s, c.get("error_no"));
            if (r == null) return fail("查無此筆紀錄");
            String list = "postwords".equals(c.get("user_type")) ? "postimgurl" : "manage".equals(c.get("user_type")) ? "manage_imgurl" : "imgurl";
            int limit = setting(s).get("postimgurl".equals(list) ? "postwords" : "imglimit").getAsInt();
            if (r.getAsJsonArray(list).size() >= limit) return fail("照片數量上限為" + limit);
            if (c.get("img").isEmpty()) return fail("未收到照片");
            r.getAsJsonArray(list).add(s.saveFile(c.get("filename").isEmpty() ? "lowtemp.png" : c.get("filename"), c.get("img")));
            return ok(null);
        });
    }

    private static JsonObject setting(DlvServer s) {
        return s.db.getAsJsonObject("lowtemp_setting");
    }

    private static JsonObject record(DlvServer s, String errorNo) {
        for (JsonElement e : s.table("lowtemp_records")) {
            if (str(e.getAsJsonObject(), "error_no").equals(errorNo)) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean mayManage(DlvServer.Call c) {
        JsonObject sub = c.user.getAsJsonObject("sub_permissions");
        if (sub == null || !sub.has("lowtempcagehistory")) return false;
        for (JsonElement e : sub.getAsJsonArray("lowtempcagehistory")) {
            if ("lowtempcagemanage".equals(str(e.getAsJsonObject(), "permission")) && "Y".equals(str(e.getAsJsonObject(), "show"))) return true;
        }
        return false;
    }

    /**
     * A record as the app gets it: with the standards it is checked against and the kinds of anomaly
     * found: A an anomaly report to process, B temperature out of its range, C fewer cold plates than
     * the standard, D leakage.
     */
    private static JsonObject view(DlvServer s, JsonObject r) {
        JsonObject v = r.deepCopy();
        JsonObject std = setting(s).getAsJsonObject("standard");
        JsonObject range = setting(s).getAsJsonObject("range").getAsJsonObject(str(r, "type_cd"));
        JsonArray kinds = new JsonArray();
        if (r.get("has_error").getAsInt() == 1) kinds.add("A");
        long t = r.get("temperature").getAsLong();
        if (range != null) {
            v.addProperty("standard_hightempurate", str(range, "high_limit"));
            v.addProperty("standard_lowtempurate", str(range, "min_limit"));
            if (t > range.get("high_limit").getAsLong() || t < range.get("min_limit").getAsLong()) kinds.add("B");
        }
        if (r.get("pallet_nums").getAsLong() < std.get("palletnums").getAsLong()) kinds.add("C");
        if (!str(std, "waterleakage").equals(str(r, "water_leakage"))) kinds.add("D");
        v.addProperty("standard_palletnums", str(std, "palletnums"));
        v.addProperty("standard_middlepartition", str(std, "middlepartition"));
        v.addProperty("standard_waterproofcloth", str(std, "waterproofcloth"));
        v.addProperty("standard_waterleakage", str(std, "waterleakage"));
        v.add("error_type_kind", kinds);
        boolean finished = "FINISHED".equals(str(r, "status"));
        v.addProperty("status_descp", finished ? "已處理" : kinds.size() > 0 ? "異常" : "正常");
        v.addProperty("showbtn", finished || "UNTREATED".equals(str(r, "status")) ? "Y" : "N");
        return v;
    }
}
