package com.telneza.dlvmanager.stacker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telneza.dlvmanager.AppTestBase;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Logs driver01 in (without the home screen's notices) and opens the stacker menu 堆高機管理. */
public abstract class StackerTestBase extends AppTestBase {

    protected void openStackerMenu() {
        server.db.add("statements", new JsonArray());
        server.db.add("announcements", new JsonArray());
        login("driver01", "pass1234");
        until("堆高機管理");
        app.click("堆高機管理");
        until("使用管理");
    }

    /** Lets the app run until the screen shows this text (a loaded machine can be slow). */
    protected String until(String text) {
        for (int i = 0; i < 30 && !app.texts().contains(text); i++) app.settle();
        return app.screen();
    }

    /** The stand-in's stacker error report with this number. */
    protected JsonObject report(String errorNo) {
        for (JsonElement e : server.table("stacker_errors")) {
            if (e.getAsJsonObject().get("error_no").getAsString().equals(errorNo)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The newest stacker error report. */
    protected JsonObject lastReport() {
        JsonArray reports = server.table("stacker_errors");
        return reports.get(reports.size() - 1).getAsJsonObject();
    }

    /** A check of FL-001 in this period, done by someone: its first item abnormal, the rest normal. */
    protected void checkDone(String kind, String by) {
        JsonArray groups = server.db.getAsJsonObject("stacker_templates")
                .getAsJsonObject(kind.equals("daily") ? "STK-D1" : "STK-M1").getAsJsonArray("item").deepCopy();
        for (JsonElement g : groups) {
            for (JsonElement d : g.getAsJsonObject().getAsJsonArray("detail")) {
                boolean first = d == groups.get(0).getAsJsonObject().getAsJsonArray("detail").get(0);
                JsonArray options = d.getAsJsonObject().getAsJsonArray("options");
                options.get(0).getAsJsonObject().addProperty("checked", first ? "N" : "Y");
                options.get(1).getAsJsonObject().addProperty("checked", first ? "Y" : "N");
                d.getAsJsonObject().addProperty("remark", first ? "貨叉尖端磨損" : "");
                d.getAsJsonObject().add("imgurl", new JsonArray());
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("error_no", "ST19990101001");
        c.addProperty("car_no", "FL-001");
        c.addProperty("check_type", kind);
        c.addProperty("period", new SimpleDateFormat(kind.equals("daily") ? "yyyy-MM-dd" : "yyyy-MM").format(new Date()));
        c.addProperty("hours_before", 1250.5);
        c.addProperty("hours", 1258);
        c.addProperty("report_by", by);
        c.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        c.add("finishcheckdata", groups);
        server.table("stacker_checks").add(c);
    }
}
