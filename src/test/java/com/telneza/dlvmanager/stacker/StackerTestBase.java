package com.telneza.dlvmanager.stacker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telneza.dlvmanager.AppTestBase;

/** Logs driver01 in (without the home screen's notices) and opens the stacker menu 堆高機管理. */
public abstract class StackerTestBase extends AppTestBase {

    protected void openStackerMenu() {
        server.db.add("statements", new JsonArray());
        server.db.add("announcements", new JsonArray());
        login("driver01", "pass1234");
        app.click("堆高機管理");
    }

    /** The stand-in's stacker error report with this number. */
    protected JsonObject report(String errorNo) {
        for (JsonElement e : server.table("stacker_errors")) {
            if (e.getAsJsonObject().get("error_no").getAsString().equals(errorNo)) return e.getAsJsonObject();
        }
        return null;
    }
}
