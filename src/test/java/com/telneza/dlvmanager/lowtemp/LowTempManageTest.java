/*
 * Tests of the supervisor's low-temperature cage screens, working on anomaly records seeded on the
 * server. Before each test the statements table is added empty and driver01's read time is set far
 * ahead, then the anomaly tab is opened. The tests change records in place through untreated or by
 * index, act through the app, then read the same objects back. Screens are checked as a text dump
 * of "#id value" lines, counts are cut from that dump, and red is checked against the app's colour
 * resource.
 */
package com.telneza.dlvmanager.lowtemp;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telneza.dlvmanager.AppTestBase;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.start.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The supervisor's side: the anomaly lists, one record against its standards, closing an anomaly. */
public class LowTempManageTest extends AppTestBase {

    @Before
    public void openManage() {
        server.db.add("statements", new JsonArray());
        server.table("users").get(0).getAsJsonObject().addProperty("read_time", "2099-01-01 00:00:00");
        login("driver01", "pass1234");
        app.click("低溫籠車管理");
        // second_layout opens the anomaly lists these tests work on.
        app.click("second_layout");
    }

    /** The seeded anomaly still to process (refrigerated, 12°C, 2 cold plates, no cloth, leaking). */
    private JsonObject untreated() {
        // Row 1 of the seeded records is the pending anomaly; the tests change it in place and
        // read it back after acting.
        return server.table("lowtemp_records").get(1).getAsJsonObject();
    }

    /** A photo stored on the stand-in, as an earlier upload left it. */
    private String storedPhoto() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AppDriver.writeImage(out, 0xFFCC3333);
        // saveFile stores the encoded JPEG and returns its url, which the tests add to a record's
        // image lists.
        return server.saveFile("old.jpg", Base64.getEncoder().encodeToString(out.toByteArray()));
    }

    private int queued() {
        // The photo queue in the app's Room database is read off the main thread with blockingGet,
        // and its size is the number of uploads still pending.
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getPhotoDao().getPhotoEntitiesAll().subscribeOn(Schedulers.io()).blockingGet().size();
    }

    private boolean red(String id) {
        // Compares against the exact red resource colour, so any other shade counts as not red.
        return ((TextView) app.find(id)).getCurrentTextColor() == RuntimeEnvironment.getApplication().getResources().getColor(R.color.red);
    }

    private String counts() {
        StringBuilder sb = new StringBuilder();
        // Count lines start with "#num_textview " (14 characters), so substring(14) leaves the
        // number, and the counts are joined in screen order.
        for (String line : app.screen().split("\n")) if (line.startsWith("#num_textview")) sb.append(line.substring(14)).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void listsAndSearchesTheAnomalies() {
        // The counts are total, pending and processed: closing an anomaly below moves one from the
        // second to the third.
        assertEquals("2 1 1", counts());
        app.click("imgSearch");
        app.click("car_type_textinputedittext");
        app.click("冷藏");
        app.type("start_date_textinputedittext", "2026-12-16");
        app.type("end_date_textinputedittext", "2026-12-16");
        app.click("搜尋");
        // Refrigerated type over a single day leaves one record, and it is pending.
        assertEquals("1 1 0", counts());
        app.click("imgSearch");
        app.type("start_date_textinputedittext", "2026-12-01");
        app.type("end_date_textinputedittext", "2026-12-16");
        app.click("搜尋");
        String screen = app.screen();
        assertTrue(screen, screen.contains("[toast] 最多只能查詢7天的資料"));
        // A range over seven days is refused with a toast, and the counts from the earlier filter
        // stay.
        assertEquals("1 1 0", counts());
    }

    @Test
    public void showsARecordAgainstItsStandards() throws Exception {
        // A stored photo is attached to the pending record, so the detail's photo list has one
        // item.
        untreated().getAsJsonArray("imgurl").add(storedPhoto());
        app.click("待處理籠車");
        app.item("recyclerView", 0);
        String screen = app.screen();
        // Each value is shown beneath its standard, and a pending record has a process button.
        assertTrue(screen, screen.contains("#standard_temperature_textview 0 ~ 7°C\n#temperature_textview 12°C")
                && screen.contains("#standard_pallet_num_textview 4\n#pallet_num_textview 2") && screen.contains("#process_button"));
        // Values outside their standard turn red: temperature, pallets, cloth and leakage; the
        // partition does not.
        assertTrue(red("temperature_textview") && red("pallet_num_textview") && red("waterproof_cloth_textview") && red("water_leakage_textview"));
        assertFalse(red("middle_partition_textview"));
        assertEquals(1, ((RecyclerView) app.find("recyclerView")).getAdapter().getItemCount());
    }

    /** 已處理籠車: 異常處理 opens the processing result, read only, with its photos. */
    @Test
    public void aProcessedRecordShowsItsResult() throws Exception {
        // Row 2 is the processed record, and its management photo must show in the result.
        server.table("lowtemp_records").get(2).getAsJsonObject().getAsJsonArray("manage_imgurl").add(storedPhoto());
        app.click("已處理籠車");
        app.item("recyclerView", 0);
        assertTrue(app.screen(), app.screen().contains("#temperature_textview -20°C"));
        assertFalse(red("temperature_textview"));
        app.click("process_button");
        String screen = app.screen();
        // The result shows the remark and the process time but no send button, so it is read only.
        assertTrue(screen, screen.contains("#remark_textinputedittext 已更換輪子") && screen.contains("#datetime_textview 2026-12-16 15:00:00")
                && !screen.contains("#send_button"));
        assertEquals(1, ((RecyclerView) app.find("photo_recyclerview")).getAdapter().getItemCount());
    }

    @Test
    public void closesAnAnomalyWithPhotos() throws Exception {
        // One management photo is stored before the new camera shot, so two are expected after
        // sending.
        untreated().getAsJsonArray("manage_imgurl").add(storedPhoto());
        app.click("待處理籠車");
        app.item("recyclerView", 0);
        app.click("process_button");
        app.type("remark_textinputedittext", "已補防水布並更換蓄冷板");
        app.click("camera_layout");
        app.click("txtCamera");
        app.takePhoto(0xFF3366CC);
        app.click("送出");
        JsonObject r = untreated();
        // Sending marks the record FINISHED on the server, with the typed remark and the account
        // as process_by.
        assertEquals("FINISHED 已補防水布並更換蓄冷板 driver01", r.get("status").getAsString() + " " + r.get("process_remark").getAsString() + " " + r.get("process_by").getAsString());
        // the photos go up in the background once the screen is closed; the queue must empty
        for (int i = 0; i < 50 && (queued() > 0 || r.getAsJsonArray("manage_imgurl").size() < 2); i++) app.settle();
        assertEquals(0, queued());
        assertEquals(2, r.getAsJsonArray("manage_imgurl").size());
        // Closing moves the anomaly from pending to processed: 2 1 1 becomes 2 0 2.
        assertEquals("2 0 2", counts());
    }
}
