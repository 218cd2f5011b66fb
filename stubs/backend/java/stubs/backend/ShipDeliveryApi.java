/*
 * Stand-in for the delivery backend (see DlvServer): abnormal parcel reports (shipDelivery/). A report
 * belongs to the station of the user who sent it; it stays UNTREATED until the server holds as many
 * photos as its image_count, then it is FINISH.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubs.backend.DlvServer.fail;
import static stubs.backend.DlvServer.now;
import static stubs.backend.DlvServer.ok;
import static stubs.backend.DlvServer.str;

final class ShipDeliveryApi {

    private static final String[][] TYPES = {{"noorders", "無單貨件"}, {"goodsfalult", "貨故貨件"}, {"misdirected", "誤轉貨件"}, {"overweight", "超大超重貨件"}};

    private ShipDeliveryApi() {
    }

    static void register(DlvServer s) {
        s.secured("getGoodsDeliveryImgLimit", c -> {
            JsonObject d = new JsonObject();
            d.add("imglimit", s.db.get("ship_img_limit"));
            return ok(d);
        });
        s.secured("getShipDelivery", c -> ok(split(s, c, false)));
        s.secured("getShipDeliveryByCondition", c -> ok(split(s, c, true)));
        s.secured("createShipDeliveryData", c -> {
            JsonObject r;
            if (!c.get("report_no").isEmpty()) {
                r = report(s, c, c.get("report_no"));
                if (r == null) return fail("查無此回報單");
            } else {
                if (typeName(c.get("type")) == null) return fail("回報類別錯誤");
                r = new JsonObject();
                r.addProperty("report_no", nextNo(s));
                r.addProperty("type", c.get("type"));
                r.addProperty("report_station", str(c.user, "s_key"));
                r.addProperty("created_at", now());
                r.addProperty("status", "UNTREATED");
                r.add("imgurl", new JsonArray());
                s.table("ship_deliveries").add(r);
            }
            for (String k : new String[]{"station_no", "delivery_no", "content", "remark", "report_by", "report_at"}) {
                if (!c.get(k).isEmpty()) r.addProperty(k, c.get(k));
            }
            if (str(r, "report_at").isEmpty()) r.addProperty("report_at", now());
            r.addProperty("image_count", c.get("image_count").isEmpty() ? 0 : Integer.parseInt(c.get("image_count")));
            settle(r);
            JsonObject d = new JsonObject();
            d.addProperty("error_no", str(r, "report_no"));
            return ok(d);
        });
        s.secured("updateShipDelivery", c -> {
            JsonObject r = report(s, c, c.get("report_no"));
            if (r == null) return fail("查無此回報單");
            r.addProperty("image_count", Integer.parseInt(c.get("image_count")));
            return ok(null);
        });
        s.secured("deleteShipDelivery", c -> {
            JsonObject r = report(s, c, c.get("report_no"));
            if (r == null) return fail("查無此回報單");
            s.table("ship_deliveries").remove(r);
            return ok(null);
        });
        s.secured("getShipDeliveryPhotoUrl", c -> {
            JsonObject r = report(s, c, c.get("report_no"));
            return r == null ? fail("查無此回報單") : ok(r.get("imgurl"));
        });
        s.secured("uploadPhotoForShipDelivery", c -> {
            JsonObject r = report(s, c, c.get("error_no"));
            if (r == null) return fail("查無此回報單");
            if (!"shipDeliveryRemark".equals(c.get("filename")) && !c.get("img").isEmpty()) {
                r.getAsJsonArray("imgurl").add(s.saveFile(c.get("filename"), c.get("img")));
            }
            if (!c.get("remark").isEmpty()) r.addProperty("remark", c.get("remark"));
            settle(r);
            return ok(null);
        });
        s.secured("addCrashLog", c -> {
            JsonObject log = new JsonObject();
            log.addProperty("account", c.account());
            log.addProperty("log", c.get("log"));
            log.addProperty("created_at", now());
            s.table("crash_logs").add(log);
            return ok(null);
        });
    }

    /** The user's station's reports of the type, filtered when asked, split into UNTREATED and FINISH. */
    private static JsonObject split(DlvServer s, DlvServer.Call c, boolean filter) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("ship_deliveries")) {
            JsonObject r = e.getAsJsonObject();
            if (!str(r, "report_station").equals(str(c.user, "s_key")) || !str(r, "type").equals(c.get("type"))) continue;
            if (filter && (!str(r, "content").contains(c.get("content"))
                    || !c.get("station_no").isEmpty() && !str(r, "station_no").equals(c.get("station_no"))
                    || !c.get("delivery_no").isEmpty() && !str(r, "delivery_no").equals(c.get("delivery_no"))
                    || !c.get("start_date").isEmpty() && str(r, "report_at").compareTo(c.get("start_date")) < 0
                    || !c.get("end_date").isEmpty() && str(r, "report_at").compareTo(c.get("end_date")) > 0)) continue;
            rows.add(r);
        }
        rows.sort((a, b) -> str(b, "report_at").compareTo(str(a, "report_at")));
        JsonObject d = new JsonObject();
        d.add("UNTREATED", new JsonArray());
        d.add("FINISH", new JsonArray());
        for (JsonObject r : rows) {
            JsonObject o = r.deepCopy();
            o.remove("report_station");
            o.addProperty("type_descp", typeName(str(r, "type")));
            o.addProperty("status_descp", "FINISH".equals(str(r, "status")) ? "已完成" : "未完成");
            d.getAsJsonArray(str(r, "status")).add(o);
        }
        return d;
    }

    /** The report of this number, if it is the user's station's. */
    private static JsonObject report(DlvServer s, DlvServer.Call c, String no) {
        for (JsonElement e : s.table("ship_deliveries")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "report_no").equals(no) && str(r, "report_station").equals(str(c.user, "s_key"))) return r;
        }
        return null;
    }

    /** FINISH once all the report's photos are in. */
    private static void settle(JsonObject r) {
        if (r.getAsJsonArray("imgurl").size() >= r.get("image_count").getAsInt()) r.addProperty("status", "FINISH");
    }

    private static String typeName(String type) {
        for (String[] t : TYPES) {
            if (t[0].equals(type)) return t[1];
        }
        return null;
    }

    private static String nextNo(DlvServer s) {
        int last = 0;
        for (JsonElement e : s.table("ship_deliveries")) {
            String no = str(e.getAsJsonObject(), "report_no");
            last = Math.max(last, Integer.parseInt(no.substring(no.length() - 4)));
        }
        return String.format("SD%s%04d", new SimpleDateFormat("yyyyMMdd").format(new Date()), last + 1);
    }
}
