package com.telneza.dlvmanager.car;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telneza.dlvmanager.AppTestBase;
import com.telneza.dlvmanager.database.AppDatabase;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** The car jobs start from the car menu (車輛檢查管理) of driver01, who sees every tile. */
public abstract class CarTestBase extends AppTestBase {

    /** driver01's car menu, with no notices on the home screen. */
    protected void openCarMenu() {
        server.db.add("statements", new JsonArray());
        server.db.add("announcements", new JsonArray());
        login("driver01", "pass1234");
        app.click("車輛檢查管理");
    }

    /** From the car menu: the check of ABC-1234 with the user as driver; today's detail screen opens. */
    protected void searchCar() {
        app.click("車輛檢查及異常回報");
        app.click("same_button");
        app.click("search_button");
    }

    /** The daily check of ABC-1234: tires normal, brakes abnormal (煞車異音, a remark), cooling normal; lights stay locked. */
    protected void sendDailyCheck() throws Exception {
        searchCar();
        app.type("mile_textinputedittext", "12800");
        app.click("start_button");
        app.tap("recyclerView", 0, "normal_radio_button");
        app.tap("recyclerView", 1, "abnormal_radio_button");
        app.tap("check_recyclerview", 0, "checkbox");
        app.type("remark_textinputedittext", "左前輪煞車有異音");
        app.click("camera_layout");
        app.click("txtCamera");
        app.takePhoto(0xFF3366CC);
        app.click("send_button");
        app.tap("recyclerView", 3, "normal_radio_button");
        app.click("send_button");
    }

    /** Lets the app run until the condition holds: the photo queue works on after its screen has closed. */
    protected void until(BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) app.settle();
        assertTrue(done.getAsBoolean());
    }

    /** Runs a Room query off the main thread, as Room requires. */
    protected <T> T db(Callable<T> query) throws Exception {
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    protected AppDatabase database() {
        return AppDatabase.getInstance(app.top());
    }

    protected JsonObject row(String table, String key, String value) {
        for (JsonElement e : server.table(table)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The error report opened last. */
    protected JsonObject lastReport() {
        return server.table("car_errors").get(server.table("car_errors").size() - 1).getAsJsonObject();
    }
}
