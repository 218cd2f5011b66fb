/*
 * Drives the abnormal-parcel screens through the `app` driver and checks each outcome in three
 * places: the rendered screen text, the device database read through the AppDatabase DAOs, and the
 * stub server's `ship_deliveries` table. Most tests enter through `open`, which logs in and waits
 * on a loaded list. They then create, edit, delete, send or supplement reports and assert how rows
 * move between local drafts, local photo rows and server entries. Server answers arrive
 * asynchronously, so every check first polls `app.settle()` for a bounded number of rounds. An
 * unreachable server is simulated by pointing the `dlv.server.url` system property at a local port
 * with nothing listening.
 */
package com.telneza.dlvmanager.ship;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telneza.dlvmanager.AppTestBase;
import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.database.PhotoEntity;
import com.telneza.dlvmanager.database.ShipDeliveryEntity;
import com.telneza.dlvmanager.start.AppDriver;

import org.junit.Test;

import java.util.List;

import io.reactivex.schedulers.Schedulers;
import stubs.backend.DlvServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Abnormal parcels (shipDelivery/) as clerk02 of station S02 works them from the home menu. */
public class ShipDeliveryTest extends AppTestBase {

    /**
     * Logs in, opens the menu tile and then the given report kind, and blocks until a
     * "#num_textview 1" count is on screen, so callers start on a list whose first load has
     * finished.
     */
    private void open(String type) {
        login("clerk02", "pass5678");
        waitFor("異常包裹處理");
        app.click("異常包裹處理");
        app.click(type);
        waitFor("#num_textview 1");
    }

    /** Settles until the screen shows the text and no loading (the host may be slow to answer). */
    private String waitFor(String text) {
        // Settles at most 40 times and stops early only once the text is present and the loading
        // marker is gone. The assertion after the loop checks only the text and passes the whole
        // screen as its failure message.
        for (int i = 0; i < 40 && (!app.texts().contains(text) || app.texts().contains("資料讀取中")); i++) app.settle();
        String screen = app.screen();
        assertTrue(screen, screen.contains(text));
        return screen;
    }

    /**
     * Opens the photo chooser, picks the camera and gives the driver an ARGB colour for the
     * captured picture; callers pass different colours when they need photos that differ.
     */
    private void photo(int color) throws Exception {
        app.click("camera_layout");
        app.click("txtCamera");
        app.takePhoto(color);
    }

    /** A new 貨故貨件 report, kept on the device. */
    private void newReport(String deliveryNo, String content) throws Exception {
        // The station is typed as "code/name"; the saved draft keeps only the code, as the create
        // test checks. Waiting for the delivery number ensures the list has redrawn with the new
        // row before callers read the database.
        app.click("add_button");
        app.type("station_no_textinputedittext", "S03/台中站");
        app.type("delivery_no_textinputedittext", deliveryNo);
        app.type("content_textinputedittext", content);
        photo(0xFF3366CC);
        app.click("send_button");
        waitFor(deliveryNo);
    }

    /**
     * Runs the DAO query on the IO scheduler and blocks for its result, so the read happens off
     * the test thread; the result holds local drafts of one type for a fixed user name.
     */
    private List<ShipDeliveryEntity> drafts(String type) {
        return AppDatabase.getInstance(app.top()).getShipDeliveryDao().getShipDeliveryEntities("李美華", type).subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * Returns every local photo row, whatever its type or report, so tests can assert that none
     * are left over.
     */
    private List<PhotoEntity> photoRows() {
        return AppDatabase.getInstance(app.top()).getPhotoDao().getPhotoEntitiesAll().subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * Linear scan of the server table that returns the first entry whose field equals the value,
     * or null. Gson hands back the element itself, and the send test polls fields of the returned
     * object while the server updates that entry.
     */
    private JsonObject report(String field, String value) {
        for (JsonElement e : server.table("ship_deliveries")) {
            if (value.equals(DlvServer.str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    private static int count(String screen, String part) {
        // The limit -1 keeps trailing empty pieces, so the piece count minus one equals the number
        // of occurrences even at the end of the screen: "a#xb#x" split on "#x" gives ["a","b",""],
        // and 3 − 1 = 2. The part is read as a regex; the parts passed here contain no special
        // characters.
        return screen.split(part, -1).length - 1;
    }

    @Test
    public void listsTheStationsReportsInTwoTabs() {
        open("貨故貨件");
        String screen = app.screen();
        assertTrue(screen, screen.contains("#pel_no_textview SD202612160005") && screen.contains("#pel_no_textview SD202612160004"));
        // Each of the two tabs shows a count of 1, so the line "#num_textview 1" appears exactly
        // twice.
        assertEquals(screen, 2, count(screen, "#num_textview 1\n"));
        assertFalse(screen, screen.contains("SD202612140001") || screen.contains("資料讀取中"));
    }

    @Test
    public void searchesByStationDeliveryNumberAndDates() {
        open("貨故貨件");
        app.click("imgSearch");
        app.type("station_no_textinputedittext", "/");
        app.click("search_button"); // a lone slash searches as an empty station
        app.click("imgSearch");
        app.type("station_no_textinputedittext", "S01/台北站");
        app.type("delivery_no_textinputedittext", "314159265350");
        app.type("start_date_textinputedittext", "2026-12-01");
        app.type("end_date_textinputedittext", "2026-12-31");
        app.click("search_button");
        // After the narrowed search only report 0004 is listed; waiting for a zero count shows the
        // result list has been redrawn.
        String screen = waitFor("#num_textview 0");
        assertTrue(screen, screen.contains("SD202612160004") && !screen.contains("SD202612160005"));
    }

    @Test
    public void searchesNoOrderReportsByContentHereAndOnTheServer() throws Exception {
        // Repeats the steps of `open` inline, but without its count wait, and picks the 無單貨件 kind.
        login("clerk02", "pass5678");
        waitFor("異常包裹處理");
        app.click("異常包裹處理");
        app.click("無單貨件");
        // Two local drafts with different contents are saved, so the content search can be checked
        // against a draft that must match and one that must not.
        for (String content : new String[]{"茶葉禮盒", "雨傘一把"}) {
            app.click("add_button");
            app.type("content_textinputedittext", content);
            photo(0xFF33AA66);
            app.click("send_button");
            waitFor(content);
        }
        app.click("imgSearch");
        app.type("content_textinputedittext", "茶葉");
        // The wide date range keeps dates from filtering anything, so only the content term
        // decides the result.
        app.type("start_date_textinputedittext", "2000-01-01");
        app.type("end_date_textinputedittext", "2099-12-31");
        app.click("search_button");
        String screen = waitFor("#num_textview 0");
        assertTrue(screen, screen.contains("茶葉禮盒") && !screen.contains("雨傘一把") && !screen.contains("冷凍水餃"));
        app.click("imgSearch");
        app.type("content_textinputedittext", "水餃");
        app.type("start_date_textinputedittext", "2000-01-01");
        app.type("end_date_textinputedittext", "2099-12-31");
        app.click("search_button");
        // The 水餃 text belongs to a report held only on the server, so finding it shows the content
        // search also queries the server. The local 茶葉 draft must then drop out of the results.
        screen = waitFor("冷凍水餃一箱，無託運單");
        assertFalse(screen, screen.contains("茶葉禮盒"));
    }

    @Test
    public void createsAReportOnTheDevice() throws Exception {
        open("貨故貨件");
        newReport("123456789013", "外箱凹陷");
        // The type key is stored exactly as "goodsfalult", and the photo row carries the same key.
        ShipDeliveryEntity draft = drafts("goodsfalult").get(0);
        assertEquals("S03", draft.getStation_no());
        assertEquals("外箱凹陷", draft.getContent());
        assertEquals(Long.valueOf(1), draft.getImage_count());
        PhotoEntity photo = photoRows().get(0);
        // The photo row links to its draft by the draft's local id. With no server report number
        // yet, error_no stays null, and nothing with this delivery number reaches the server.
        assertEquals(draft.getId(), photo.getEntityId());
        assertEquals("goodsfalult", photo.getType());
        assertNull(photo.getError_no());
        assertNull(report("delivery_no", "123456789013"));
    }

    @Test
    public void editsThenDeletesAnUnsentReport() throws Exception {
        open("貨故貨件");
        newReport("123456789013", "外箱凹陷");
        // Opening the draft shows its one photo. Updating with another photo leaves two local
        // photo rows, and deleting the draft removes the draft and both photo rows.
        app.click("123456789013");
        assertEquals(1, count(app.screen(), "#photo_imageview"));
        app.type("content_textinputedittext", "外箱凹陷，膠帶脫落");
        photo(0xFFCC3333);
        app.click("更新");
        waitFor("123456789013");
        assertEquals("外箱凹陷，膠帶脫落", drafts("goodsfalult").get(0).getContent());
        assertEquals(2, photoRows().size());

        app.click("123456789013");
        app.click("delete_button");
        String screen = waitFor("#num_textview 1");
        assertFalse(screen, screen.contains("123456789013"));
        assertTrue(drafts("goodsfalult").isEmpty());
        assertTrue(photoRows().isEmpty());
    }

    @Test
    public void editsThenDeletesAReportTheServerHolds() throws Exception {
        open("貨故貨件");
        // This report exists only on the server. Updating it writes the new content there and tags
        // the local photo row with the report number in error_no.
        app.click("SD202612160005");
        app.type("content_textinputedittext", "外箱變形，已補拍");
        photo(0xFFCC3333);
        app.click("更新");
        waitFor("SD202612160005");
        assertEquals("外箱變形，已補拍", report("report_no", "SD202612160005").get("content").getAsString());
        assertEquals("SD202612160005", photoRows().get(0).getError_no());

        app.click("SD202612160005");
        // Reopening the report shows one photo. Deleting it removes the server entry and clears
        // every local photo row, and the list count drops to 0.
        assertEquals(1, count(waitFor("#photo_imageview"), "#photo_imageview"));
        app.click("delete_button");
        String screen = waitFor("#num_textview 0");
        assertFalse(screen, screen.contains("SD202612160005"));
        assertNull(report("report_no", "SD202612160005"));
        assertTrue(photoRows().isEmpty());
    }

    @Test
    public void sendsTheUnsentReportsWithTheirPhotos() throws Exception {
        open("貨故貨件");
        newReport("123456789013", "外箱凹陷");
        // The list's send button uploads all unsent drafts. The server entry is looked up straight
        // after the click, then polled for up to 20 settles until its status is FINISH.
        app.click("send_button");
        JsonObject sent = report("delivery_no", "123456789013");
        for (int i = 0; i < 20 && !"FINISH".equals(sent.get("status").getAsString()); i++) app.settle();
        assertEquals("外箱凹陷", sent.get("content").getAsString());
        // The report station is S02, the station of the logged-in user, not the S03 typed into the
        // draft.
        assertEquals("S02", sent.get("report_station").getAsString());
        assertEquals(1, sent.getAsJsonArray("imgurl").size());
        assertTrue(drafts("goodsfalult").isEmpty());
        assertTrue(photoRows().isEmpty());
        app.click("已送出");
        String screen = waitFor(sent.get("report_no").getAsString());
        // After the send, the local draft and photo rows are gone, and the sent tab lists the new
        // report number with a count of 2.
        assertTrue(screen, screen.contains("#num_textview 2"));
    }

    @Test
    public void supplementsASentReportWithARemarkAndAPhoto() throws Exception {
        // Seeds the server report with one stored image: a PNG of one colour, Base64-encoded and
        // saved as a server file. This way its detail screen starts with exactly one photo.
        JsonObject sent = report("report_no", "SD202612160004");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        AppDriver.writeImage(png, 0xFF3366CC);
        sent.getAsJsonArray("imgurl").add(server.saveFile("box.jpg", java.util.Base64.getEncoder().encodeToString(png.toByteArray())));
        // Places a second picture on the device so it can be picked from the album.
        String label = AppDriver.addPicture("label.jpg", 0xFF33AA66).getAbsolutePath();
        open("貨故貨件");
        app.click("已送出");
        app.click("SD202612160004");
        assertEquals(1, count(waitFor("#photo_imageview"), "#photo_imageview"));
        app.type("remark_textinputedittext", "已通知寄件人");
        app.click("camera_layout");
        app.click("txtAlbum");
        app.click(label);
        app.click("確定");
        app.click("補充資料");
        // The supplement uploads the remark and the album photo. The test polls until the image
        // list holds 2 entries, then checks image_count and the remark, and expects no local photo
        // rows to be left.
        for (int i = 0; i < 20 && sent.getAsJsonArray("imgurl").size() < 2; i++) app.settle();
        assertEquals(2, sent.getAsJsonArray("imgurl").size());
        assertEquals(2, sent.get("image_count").getAsInt());
        assertEquals("已通知寄件人", sent.get("remark").getAsString());
        assertTrue(photoRows().isEmpty());
    }

    /** A remark that could not be sent stays queued when a remark of another kind of report is sent. */
    @Test
    public void aRemarkQueuedOfflineOutlastsTheNextKindsUpload() throws Exception {
        // Both reports get one stored image so that each detail screen shows a photo before its
        // remark is typed.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        AppDriver.writeImage(png, 0xFF3366CC);
        String box = server.saveFile("box.jpg", java.util.Base64.getEncoder().encodeToString(png.toByteArray()));
        report("report_no", "SD202612160004").getAsJsonArray("imgurl").add(box);
        report("report_no", "SD202612160006").getAsJsonArray("imgurl").add(box);
        open("貨故貨件");
        app.click("已送出");
        app.click("SD202612160004");
        waitFor("#photo_imageview");
        // The unreachable address is in place only around the first 補充資料 click and is restored
        // straight after it. That remark therefore fails to send while the rest of the test talks
        // to the working server.
        System.setProperty("dlv.server.url", "http://127.0.0.1:1/");
        app.type("remark_textinputedittext", "已通知寄件人");
        app.click("補充資料");
        System.setProperty("dlv.server.url", server.url());
        app.back();
        app.back();
        // Switches to the other report kind and supplements one of its sent reports. That upload
        // must not discard the remark still queued for the first kind.
        app.click("無單貨件");
        app.click("已送出");
        waitFor("SD202612160006");
        app.click("SD202612160006");
        waitFor("#photo_imageview");
        app.type("remark_textinputedittext", "已聯絡收件人");
        app.click("補充資料");
        for (int i = 0; i < 20 && report("report_no", "SD202612160006").get("remark").isJsonNull(); i++) app.settle();
        assertEquals("已聯絡收件人", report("report_no", "SD202612160006").get("remark").getAsString());
        // Exactly one photo row remains, tagged with the first report's number: the queued
        // supplement that could not be sent.
        List<PhotoEntity> rows = photoRows();
        assertEquals(1, rows.size());
        assertEquals("SD202612160004", rows.get(0).getError_no());
    }

    @Test
    public void refusesAReportWithoutPhotoOrWithABadDeliveryNumber() throws Exception {
        // Checks run in this order: at least one photo, then a delivery number of 12 characters,
        // then the number rule. No attempt may leave a local draft behind.
        open("貨故貨件");
        app.click("add_button");
        app.type("delivery_no_textinputedittext", "123456789013");
        app.click("send_button");
        assertTrue(app.screen().contains("[toast] 照片需至少上傳一張"));
        app.click("camera_layout");
        app.back(); // cancels the camera choice, not the report
        assertFalse(app.screen().contains("#txtCamera"));
        photo(0xFF3366CC);
        app.type("delivery_no_textinputedittext", "12345678901");
        app.click("send_button");
        // Eleven digits trip the length check; the next number has the right length but fails the
        // rule.
        assertTrue(app.screen().contains("[toast] 宅配單號登打須為12碼"));
        app.type("delivery_no_textinputedittext", "123456789012");
        app.click("send_button");
        assertTrue(app.screen().contains("[toast] 宅配單號登打不符合規則"));
        app.type("delivery_no_textinputedittext", "12345678901A"); // refused by the rule, not a crash
        app.click("send_button");
        assertTrue(app.screen().contains("[toast] 宅配單號登打不符合規則"));
        assertTrue(drafts("goodsfalult").isEmpty());
    }

    @Test
    public void takesNoMorePhotosThanTheLimit() throws Exception {
        open("貨故貨件");
        app.click("add_button");
        // Three photos with different colours fill the form to the limit. A fourth press of the
        // camera area shows the limit toast and does not open the chooser.
        for (int i = 0; i < 3; i++) photo(0xFF3366CC + i);
        app.click("camera_layout");
        String screen = app.screen();
        assertTrue(screen, screen.contains("[toast] 照片數量上限為3") && !screen.contains("txtCamera"));
    }

    @Test
    public void endsLoadingWhenTheServerCannotBeReached() {
        open("貨故貨件");
        // Port 1 on the loopback address has nothing listening, so loading the sent tab fails. The
        // screen must show the network toast and drop the loading marker instead of staying in the
        // loading state.
        System.setProperty("dlv.server.url", "http://127.0.0.1:1/");
        app.click("已送出");
        String screen = app.screen();
        assertTrue(screen, screen.contains("[toast] 網路連線異常") && !screen.contains("資料讀取中"));
    }
}
