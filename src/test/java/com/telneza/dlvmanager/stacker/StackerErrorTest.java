/*
 * Tests the stacker error management screens: the list with per-status counts and a search filter,
 * the handling of one error from start to finish with the matching status changes on the server,
 * and editing a report's remark and photos. Tests enter through `openErrors` and check results in
 * the stub server's `stackers` table and in error entries fetched by `report` from the base class.
 * Photo uploads and deletes are checked on the server entry, with bounded polling where the upload
 * runs asynchronously.
 */
package com.telneza.dlvmanager.stacker;

import com.google.gson.JsonObject;
import com.telneza.dlvmanager.start.AppDriver;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StackerErrorTest extends StackerTestBase {

    /**
     * Linear scan of the server's stacker table by its "no" field; returns null when nothing
     * matches.
     */
    private JsonObject stacker(String no) {
        for (com.google.gson.JsonElement e : server.table("stackers")) {
            if (e.getAsJsonObject().get("no").getAsString().equals(no)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Opens the error management tile and waits until the list shows FL-001, so tests start on a
     * loaded list.
     */
    private void openErrors() {
        openStackerMenu();
        app.click("異常管理");
        until("FL-001");
    }

    @Test
    public void errorListShowsCountsAndFiltersBySearch() {
        openErrors();
        String screen = app.screen();
        // Each status tab shows a count of 1 in its fixed order. The row label joins station and
        // error number, and the reporter is shown under it.
        assertTrue(screen, screen.contains("#textview 未處理\n#num_textview 1\n#textview 處理中\n#num_textview 1\n"));
        assertTrue(screen, screen.contains("S01台北站/ST20240420001") && screen.contains("回報人員 : 王小明"));
        app.click("imgSearch");
        app.type("car_no_textinputedittext", "FL-002");
        app.click("search_button");
        // Searching for FL-002 drops the FL-001 error, so the first tab's count becomes 0 while
        // the FL-002 error stays listed.
        screen = until("#num_textview 0");
        assertTrue(screen, screen.contains("#textview 未處理\n#num_textview 0\n") && screen.contains("ST20240415001"));
        assertFalse(screen, screen.contains("FL-001"));
    }

    @Test
    public void searchBeforeTheListLoadedDoesNothing() {
        openStackerMenu();
        // Port 9 on the loopback address does not answer, so the list never loads. The search
        // button must then open no search form.
        System.setProperty("dlv.server.url", "http://127.0.0.1:9/");
        app.click("異常管理");
        assertTrue(app.screen().contains("網路"));
        app.click("imgSearch");
        assertFalse(app.screen().contains("station_cd_textinputedittext"));
    }

    @Test
    public void handlingAnErrorStartsSuspendsClearsAndRestores() {
        openErrors();
        app.click("S01台北站/ST20240420001");
        String screen = until("error_no_textview");
        // A new error first offers only the start-processing button; the save button appears only
        // after processing starts.
        assertTrue(screen, screen.contains("#process_button 開始處理") && !screen.contains("save_button"));
        app.click("remark_imageview");
        assertTrue(app.screen().contains("#content_textview 左貨叉前端有裂痕"));
        app.click("close_imageview");
        app.click("process_button");
        assertTrue(until("暫停使用"), app.texts().contains("#save_button 儲存"));
        // Starting moves the server error to PROCESS. Suspending, after confirmation, sets the
        // stacker to repair.
        assertEquals("PROCESS", report("ST20240420001").get("status").getAsString());
        app.click("process_button");
        app.click("confirm_button");
        until("恢復使用");
        assertEquals("repair", stacker("FL-001").get("status").getAsString());
        app.click("排除");
        app.click("save_button");
        // Saving with the cleared option asks whether to put the stacker back in use. Confirming
        // sets the stacker to normal and the error to FINISHED, then returns to the main activity.
        assertTrue(app.screen().contains("已完成此單號，是否要將該車號恢復使用?"));
        app.click("confirm_button");
        assertEquals("normal", stacker("FL-001").get("status").getAsString());
        assertEquals("FINISHED", report("ST20240420001").get("status").getAsString());
        assertTrue(until("異常管理"), app.top() instanceof com.telneza.dlvmanager.MainActivity);
    }

    @Test
    public void reportEditsTheRemarkAndAddsAndDeletesPhotos() throws Exception {
        // Places a picture on the device for the album chooser and keeps its path, because the
        // chooser lists files by path.
        String picture = AppDriver.addPicture("fl002_oil.jpg", 0xFF33AA66).getPath();
        openErrors();
        app.click("處理中");
        app.click("S01台北站/ST20240415001");
        until("error_no_textview");
        app.click("report_button");
        // The report form starts with the error's stored remark.
        assertTrue(until("已通知廠商維修"), app.texts().contains("#remark_textinputedittext 已通知廠商維修"));
        app.type("remark_textinputedittext", "已更換油管");
        app.click("camera_layout");
        app.click("txtAlbum");
        app.click(picture);
        app.click("確定");
        assertTrue(app.screen().contains("#delete_imageview"));
        app.click("send_button");
        JsonObject report = report("ST20240415001");
        // The photo uploads after the send, so the image list is polled for up to 20 settles
        // before the remark and photo count are checked.
        for (int i = 0; i < 20 && report.getAsJsonArray("imgurl").size() == 0; i++) app.settle();
        assertEquals("已更換油管", report.get("remark").getAsString());
        assertEquals(1, report.getAsJsonArray("imgurl").size());
        app.click("report_button");
        until("#delete_imageview");
        // Deleting the photo from a reopened report and confirming removes it from the server
        // entry at once, leaving an empty image list.
        app.click("delete_imageview");
        app.click("confirm_button");
        assertEquals(0, report.getAsJsonArray("imgurl").size());
    }
}
