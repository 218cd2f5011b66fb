/*
 * Drives the app from driver01's car menu through the 異常管理 screens and checks both the screen dump
 * and the stub server's tables. Screen dumps list each view as "#id text" on its own line, so a
 * label and its count are matched as consecutive lines. Server rows are read through row(), and
 * photo uploads are awaited with until(), because they finish after their screen has closed. Each
 * test opens the car menu first with openCarMenu(), which also empties the statements and
 * announcements so no notice dialog covers the menu.
 */
package com.telneza.dlvmanager.car;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.telneza.dlvmanager.start.AppDriver;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Car error management: the list, handling one error, its remark and photos. */
public class CarErrorTest extends CarTestBase {

    @Test
    public void listCountsHighlightsOverdueRowsAndSearches() {
        openCarMenu();
        app.click("異常管理");
        String screen = app.screen();
        // Each tab label is followed by its count line, so this needs one open and one in-progress
        // error, plus the S01 row for E20261201001.
        assertTrue(screen, screen.contains("#textview 未處理\n#num_textview 1\n#textview 處理中\n#num_textview 1") && screen.contains("S01台北站/E20261201001"));
        // getColor returns the ARGB int, compared exactly with the opaque 0xFFFFCDD2 set on the
        // first root_layout found.
        assertEquals(0xFFFFCDD2, ((ColorDrawable) app.find("root_layout").getBackground()).getColor());
        // Filtering on station S02 and then opening 已完成 drops both earlier counts to 0 and shows
        // only the S02 error.
        app.click("imgSearch");
        app.type("station_cd_textinputedittext", "S02");
        app.click("search_button");
        app.click("已完成");
        screen = app.screen();
        assertTrue(screen, screen.contains("#num_textview 0\n#textview 處理中\n#num_textview 0") && screen.contains("S02桃園站/E20261210001"));
    }

    @Test
    public void handlingAnErrorClearsItsItemsAndRestoresTheCar() {
        openCarMenu();
        app.click("異常管理");
        app.item("recyclerView", 0);
        String screen = app.screen();
        // indexOf equal to lastIndexOf means the reporter label appears exactly once on the detail
        // screen.
        assertTrue(screen, screen.contains("回報人員 : ") && screen.indexOf("回報人員") == screen.lastIndexOf("回報人員"));
        app.tap("recyclerView", 0, "remark_imageview");
        assertTrue(app.screen().contains("#content_textview 左後輪胎側破損"));
        app.click("close_imageview");
        app.click("process_button");
        // The checks at 55 and 62 read this same object again instead of calling row a second
        // time.
        JsonObject report = row("car_errors", "error_no", "E20261201001");
        assertEquals("PROCESS", report.get("status").getAsString());
        // KLM-2468 is in repair, so the next action restores it
        assertTrue(app.screen().contains("#process_button 恢復使用"));
        // Fixing only the first item must leave the report in PROCESS; it finishes only once every
        // item is fixed.
        app.tap("recyclerView", 0, "fix_button");
        app.click("save_button");
        assertEquals("PROCESS", report.get("status").getAsString());
        // The second item is reached from the 處理中 tab at row 1; fixing it brings up the prompt to
        // restore the car.
        app.click("處理中");
        app.item("recyclerView", 1);
        app.tap("recyclerView", 1, "fix_button");
        app.click("save_button");
        assertTrue(app.screen().contains("已完成此單號，是否要將該車號恢復使用?"));
        app.click("confirm_button");
        assertEquals("FINISHED", report.get("status").getAsString());
        assertEquals("normal", row("cars", "car_no", "KLM-2468").get("status").getAsString());
        // After confirming, the open count is 0 and the in-progress count is 1.
        assertTrue(app.screen().contains("#num_textview 0\n#textview 處理中\n#num_textview 1"));
    }

    @Test
    public void suspendingTheCarOffersToRestoreIt() {
        openCarMenu();
        app.click("異常管理");
        app.click("處理中");
        app.item("recyclerView", 0);
        // Suspending and confirming sets ABC-1234 to repair, after which the same button offers
        // 恢復使用.
        app.click("暫停使用");
        app.click("confirm_button");
        assertEquals("repair", row("cars", "car_no", "ABC-1234").get("status").getAsString());
        assertTrue(app.screen().contains("#process_button 恢復使用"));
    }

    @Test
    public void photosOfAnItemOpenInTheViewerAtTheTappedOne() throws Exception {
        // The picture is created before the app starts so its absolute path can be clicked as an
        // album entry at 92.
        File picture = AppDriver.addPicture("brake.jpg", 0xFF33AA66);
        openCarMenu();
        searchCar();
        app.type("mile_textinputedittext", "12800");
        app.click("start_button");
        // Brakes (row 1) get two photos, one from the camera and one from the album; rows 0 and 3
        // are then marked normal so the check can be sent.
        app.tap("recyclerView", 1, "abnormal_radio_button");
        app.click("camera_layout");
        app.click("txtCamera");
        app.takePhoto(0xFF3366CC);
        app.click("camera_layout");
        app.click("txtAlbum");
        app.click(picture.getAbsolutePath());
        app.click("確定");
        app.click("send_button");
        app.tap("recyclerView", 0, "normal_radio_button");
        app.tap("recyclerView", 3, "normal_radio_button");
        app.click("send_button");
        // Up to 40 settle rounds run until both photo rows reach the server.
        until(() -> server.table("car_photos").size() == 2);
        app.back();
        app.click("異常管理");
        app.item("recyclerView", 0);
        app.click("photo_imageview");
        assertTrue(app.screen().contains("1. 煞車照片"));
        // The viewer is the first child of the dialog's content root; current item 1 means it
        // opened at the second, tapped photo.
        app.item("recyclerView", 1);
        ViewPager viewer = (ViewPager) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, viewer.getCurrentItem());
    }

    @Test
    public void reportEditsTheRemarkAndPhotos() throws Exception {
        // Same two photo sources as above, this time added while editing the report of
        // E20261215001.
        File picture = AppDriver.addPicture("lamp.jpg", 0xFF33AA66);
        openCarMenu();
        app.click("異常管理");
        app.click("處理中");
        app.item("recyclerView", 0);
        app.click("report_button");
        app.type("remark_textinputedittext", "已送保養廠更換方向燈");
        app.click("camera_layout");
        app.click("txtCamera");
        app.takePhoto(0xFF3366CC);
        app.click("camera_layout");
        app.click("txtAlbum");
        app.click(picture.getAbsolutePath());
        app.click("確定");
        app.click("send_button");
        until(() -> server.table("car_photos").size() == 2);
        assertEquals("已送保養廠更換方向燈", row("car_errors", "error_no", "E20261215001").get("remark").getAsString());
        app.click("report_button");
        // Splitting on the marker gives one more part than there are matches, so length 3 means
        // both photos are listed again.
        until(() -> app.screen().split("#delete_imageview").length == 3);
        app.tap("photo_recyclerview", 0, "delete_imageview");
        app.click("confirm_button");
        // Deleting one photo and confirming leaves a single row in car_photos.
        assertEquals(1, server.table("car_photos").size());
    }
}
