/*
 * Tests of the driver's low-temperature cage records, which are kept in the app's Room database
 * with their photos until sent. fillForm and report drive the form and its anomaly report the same
 * way across tests. records and photos read the local tables off the main thread, and sent reads
 * the server's table, so each step can be checked both locally and on the server. The last test
 * swaps an endpoint for one that blocks on a latch, to check a refresh answer that arrives after
 * the screen has been left.
 */
package com.telneza.dlvmanager.lowtemp;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telneza.dlvmanager.AppTestBase;
import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.database.LowTempCageRecordEntity;
import com.telneza.dlvmanager.database.PhotoEntity;
import com.telneza.dlvmanager.start.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import io.reactivex.schedulers.Schedulers;
import stubs.backend.DlvServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's side: recording cages offline, their anomaly reports, editing, deleting and sending them. */
public class LowTempRecordTest extends AppTestBase {

    @Before
    public void openRecords() {
        server.db.add("statements", new JsonArray());
        server.table("users").get(0).getAsJsonObject().addProperty("read_time", "2099-01-01 00:00:00");
        login("driver01", "pass1234");
        app.click("低溫籠車管理");
        app.click("低溫籠車記錄");
    }

    private void fillForm(String station, String carNo, String degrees) {
        // Opens a new form; the station is typed as code/name, and the radio choices below set
        // frozen, negative, partition and cloth normal, and leakage abnormal.
        app.click("新增");
        app.type("station_textinputedittext", station);
        app.type("car_no_textinputedittext", carNo);
        app.type("temperature_textinputedittext", degrees);
        app.type("pallet_num_textinputedittext", "4");
        app.click("冷凍");
        // Choosing negative makes the typed degrees count below zero, so 18 is stored as -18.
        app.click("負");
        app.click("middle_partition_normal_radio_button");
        app.click("waterproof_cloth_normal_radio_button");
        app.click("water_leakage_abnormal_radio_button");
    }

    /** The anomaly report of the open form: error type, remark, a cage photo by camera, a posted-text photo from the gallery. */
    private void report() throws Exception {
        app.click("report_button");
        // Opening the report asks for a confirmation first.
        app.click("確定");
        app.click("type_textinputedittext");
        // The type is picked by its code/description label, which is later stored as E1 and its
        // description.
        app.click("E1/溫度過高");
        app.type("remark_textinputedittext", "籠車溫度偏高");
        // One photo goes in each list: the cage list gets a camera shot, and the posted-text list
        // gets the gallery picture added next.
        app.item("photo_recyclerview", 0);
        app.click("txtCamera");
        app.takePhoto(0xFF3366CC);
        AppDriver.addPicture("post1.jpg", 0xFF33AA66);
        app.item("text_recyclerview", 0);
        app.click("txtAlbum");
        app.click("post1.jpg");
        app.click("確定");
        app.click("send_button");
    }

    private List<LowTempCageRecordEntity> records() {
        // Local records are looked up by the logged-in user's display name.
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getLowTempCageRecordDao()
                .getLowTempCageRecordEntities("王小明").subscribeOn(Schedulers.io()).blockingGet();
    }

    private List<PhotoEntity> photos() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getPhotoDao()
                .getPhotoEntitiesAll().subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * Finds the server record by car number and fails the test if none was sent.
     */
    private JsonObject sent(String carNo) {
        for (JsonElement e : server.table("lowtemp_records")) {
            if (carNo.equals(e.getAsJsonObject().get("car_no").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError(carNo + " not sent");
    }

    private int rows(String list) {
        return ((RecyclerView) app.find(list)).getAdapter().getItemCount();
    }

    @Test
    public void recordsACageOffline() {
        fillForm("S02/桃園站", "lc-0555", "18");
        app.click("確定");
        String screen = app.screen();
        // The car number is shown in upper case and the temperature as negative.
        assertTrue(screen, screen.contains("#car_no_textview LC-0555") && screen.contains("#temperature_textview -18°C"));
        LowTempCageRecordEntity r = records().get(0);
        // Frozen is stored as freez; normal choices become Y and abnormal N, and has_error is 0
        // without a report.
        assertEquals("S02/桃園站 freez 4 YY N 0", r.getStation_cd() + "/" + r.getStation_name() + " " + r.getType_cd() + " "
                + r.getPallet_nums() + " " + r.getMiddle_partition() + r.getWaterproof_cloth() + " " + r.getWater_leakage() + " " + r.getHas_error());
    }

    @Test
    public void refusesAnUnknownStation() {
        fillForm("S09/新竹站", "LC-0555", "18");
        app.click("確定");
        // S09 is not a known source station, so the save is refused and nothing is stored.
        assertTrue(app.screen().contains("[toast] 籠車來源站所不存在"));
        assertEquals(0, records().size());
    }

    @Test
    public void reportsAnAnomalyWithPhotos() throws Exception {
        fillForm("S02/桃園站", "LC-0555", "18");
        report();
        app.click("確定");
        LowTempCageRecordEntity r = records().get(0);
        // The label splits into code E1 and its description, and the report sets has_error to 1.
        assertEquals("E1 溫度過高 籠車溫度偏高 1", r.getError_cd() + " " + r.getError_descp() + " " + r.getRemark() + " " + r.getHas_error());
        List<PhotoEntity> photos = photos();
        assertEquals(2, photos.size());
        // Each queued photo carries the record's id.
        for (PhotoEntity p : photos) assertEquals(r.getId(), p.getLowTempCageRecordEntityId());
    }

    @Test
    public void aSavedReportKeepsTheServersPhotoLimits() throws Exception {
        fillForm("S02/桃園站", "LC-0555", "18");
        report();
        app.click("確定");
        app.item("recyclerView", 0);
        app.click("已異常回報");
        app.click("確定");
        // Reopening the saved report, each list holds two items after one photo was added to each.
        assertEquals(2, rows("photo_recyclerview"));
        assertEquals(2, rows("text_recyclerview"));
    }

    @Test
    public void editsAndDeletesAnUnsentRecord() throws Exception {
        fillForm("S02/桃園站", "LC-0555", "18");
        report();
        app.click("確定");
        app.item("recyclerView", 0);
        app.type("temperature_textinputedittext", "20");
        app.click("confirm_button");
        // Typing 20 for the saved frozen record stores -20, so the sign choice survives editing.
        assertEquals(-20L, (long) records().get(0).getTemperature());
        app.item("recyclerView", 0);
        app.click("刪除");
        assertEquals(0, records().size());
        // Deleting removes the record and both of its queued photos.
        assertEquals(0, photos().size());
    }

    @Test
    public void sendsTheRecordsWithTheirPhotos() throws Exception {
        fillForm("S02/桃園站", "LC-0555", "18");
        report();
        app.click("確定");
        fillForm("S03/台中站", "LC-0556", "20");
        app.click("確定");
        app.click("送出");
        // Sending clears both local records at once, and their photos upload afterwards.
        assertEquals(0, records().size());
        // the photos go up in the background; the queue must empty
        for (int i = 0; i < 50 && photos().size() > 0; i++) app.settle();
        assertEquals(0, photos().size());
        JsonObject r = sent("LC-0555");
        // The reported record reaches the server with -18, E1 and has_error 1, and each photo list
        // has its one url.
        assertEquals("LC-0555 -18 E1 1", r.get("car_no").getAsString() + " " + r.get("temperature") + " " + r.get("error_cd").getAsString() + " " + r.get("has_error"));
        assertEquals(1, r.getAsJsonArray("imgurl").size());
        assertEquals(1, r.getAsJsonArray("postimgurl").size());
        // The second record, sent without a report, has has_error 0.
        assertEquals(0, sent("LC-0556").get("has_error").getAsInt());
        // the sent report opens read only (its row lands where a row without a report was before)
        app.click("已送出");
        app.item("recyclerView", 1);
        app.click("已異常回報");
        // The sent report opens after its confirmation, showing the stored type and no send
        // button.
        app.click("確定");
        String screen = app.screen();
        assertTrue(screen, screen.contains("#type_textinputedittext E1/溫度過高") && !screen.contains("send_button"));
    }

    @Test
    public void aRefusedRecordStaysUnsent() {
        fillForm("S02/桃園站", "LC-0555", "18");
        app.click("確定");
        // Emptying the server's source station list makes the send refuse S02, so the record stays
        // in the local table.
        server.db.getAsJsonObject("lowtemp_init").add("come_from_station", new JsonArray());
        app.click("送出");
        assertTrue(app.screen().contains("[toast] 籠車來源站所不存在"));
        assertEquals(1, records().size());
    }

    /** Back while a pull to refresh waits on a slow server: the late answer finds the screen gone and is dropped. */
    @Test
    public void leavingDuringARefreshKeepsTheMenu() throws Exception {
        // The endpoint map is private, so it is read by reflection to keep the real history
        // handler for later.
        Map<String, DlvServer.Endpoint> endpoints = ReflectionHelpers.getField(server, "endpoints");
        DlvServer.Endpoint history = endpoints.get("getLowTempCageHistory");
        CountDownLatch slow = new CountDownLatch(1);
        // The new handler waits on the latch on the server's side until the test releases it, then
        // answers as the real one would.
        server.secured("getLowTempCageHistory", c -> {
            slow.await();
            return history.handle(c);
        });
        SwipeRefreshLayout layout = (SwipeRefreshLayout) app.find("swipe_refresh_layout");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        // Back is pressed while the request is still waiting.
        app.top().onBackPressed();
        // Idling the main looper lets the screen finish closing before any answer arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Releasing the latch lets the late answer arrive, and settle processes it.
        slow.countDown();
        app.settle();
        String screen = app.screen();
        // The menu is still shown and the record screen with its unsent tab is gone, so the late
        // answer changed nothing on screen.
        assertTrue(screen, screen.contains("低溫籠車記錄") && !screen.contains("未送出"));
    }
}
