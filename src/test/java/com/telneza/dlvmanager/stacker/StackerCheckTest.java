/*
 * Tests the stacker check flow: the submenu built from the server's sub-permissions, the start
 * screen with the stacker's last hours and open errors, the daily and monthly checklists, error
 * reports sent after a check, and the checklist templates cached in the device database. Each test
 * reaches the check screen through `openCheck`, drives it with taps and typing, and then reads
 * results from the stub server's tables or the local item cache. Template caching is asynchronous,
 * so tests that depend on it poll `cachedDailyTemplate` with bounded settles. Tests that force a
 * fresh fetch clear every local table first.
 */
package com.telneza.dlvmanager.stacker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telneza.dlvmanager.database.AppDatabase;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StackerCheckTest extends StackerTestBase {

    /**
     * Opens the check tile, waits for the stacker list to show FL-001, presses search and waits
     * for the daily button, so callers start on the loaded check screen.
     */
    private void openCheck() {
        openStackerMenu();
        app.click("堆高機檢查及異常回報");
        until("FL-001");
        app.click("search_button");
        until("daily_button");
    }

    /**
     * Runs the DAO read on a separate thread and joins it before returning. Any RuntimeException,
     * such as a lookup that finds no cached row, is swallowed, so the method returns null until
     * the daily template for that stacker type is cached.
     */
    private String cachedDailyTemplate() throws InterruptedException {
        AtomicReference<String> item = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                item.set(AppDatabase.getInstance(app.top()).getItemDao().getItemEntityByCateAndTypeDesc("daily", "電動堆高機").blockingGet().getItem());
            } catch (RuntimeException none) {
            }
        });
        t.start();
        t.join();
        return item.get();
    }

    @Test
    public void subMenuShowsTheTilesTheServerListsInItsOrder() {
        JsonObject user = server.table("users").get(0).getAsJsonObject();
        // The server lists three sub-permissions in order, with the middle one marked show "N".
        // The menu must show the other two as first and second tiles and leave the hidden one out.
        user.getAsJsonObject("sub_permissions").add("stackcheck", JsonParser.parseString(
                "[{\"permission\":\"control\",\"show\":\"Y\"},{\"permission\":\"stackercheck\",\"show\":\"N\"},{\"permission\":\"errorcontrol\",\"show\":\"Y\"}]"));
        openStackerMenu();
        String screen = app.screen();
        assertTrue(screen, screen.contains("#first_textview 使用管理\n") && screen.contains("#second_textview 異常管理\n"));
        assertFalse(screen, screen.contains("堆高機檢查及異常回報"));
    }

    @Test
    public void startCheckShowsTheStackersHoursAndCachesItsTemplates() throws Exception {
        openCheck();
        String screen = app.screen();
        assertTrue(screen, screen.contains("上一次累計時數 1250.5 H") && screen.contains("2024-04-20 貨叉 : 左貨叉前端有裂痕"));
        // The template is cached some time after the screen loads, so the test polls for up to 30
        // settles before checking the template text.
        for (int i = 0; i < 30 && cachedDailyTemplate() == null; i++) app.settle();
        assertTrue(cachedDailyTemplate().contains("使用前檢查"));
    }

    @Test
    public void hourMeterBelowTheLastIsRefusedAndAboveTheLimitAsks() {
        openCheck();
        // 1249 is below the last reading of 1250.5 and is refused outright. 1263 is 12.5 above it
        // and only raises a confirmation question.
        app.type("mile_textinputedittext", "1249");
        app.click("daily_button");
        assertTrue(app.screen().contains("[toast] 時數不可以低於上次時數!"));
        app.type("mile_textinputedittext", "1263");
        app.click("daily_button");
        assertTrue(app.screen().contains("時數異常，是否繼續?"));
        // Cancelling the question keeps the start screen; confirming it opens the checklist with
        // its after-use section.
        app.click("cancel_button");
        assertTrue(app.screen().contains("#daily_button 日點檢"));
        app.click("daily_button");
        app.click("confirm_button");
        assertTrue(until("停放"), app.texts().contains("使用後檢查"));
    }

    @Test
    public void dailyCheckSendsAnswersAndTheAbnormalItemsPhoto() throws Exception {
        openCheck();
        app.type("mile_textinputedittext", "1256");
        app.click("daily_button");
        until("停放");
        // Sending with unanswered items is refused with a toast. The items are then answered one
        // by one, with a remark and a photo for the one marked abnormal.
        app.click("send_button");
        assertTrue(app.screen().contains("[toast] 每一項都需選擇"));
        app.tap("before_recyclerview", 1, "正常");
        app.tap("before_recyclerview", 2, "異常");
        app.type("remark_textinputedittext", "電量只剩30%");
        app.click("camera_layout");
        app.click("txtCamera");
        app.takePhoto(0xFF3366CC);
        // This send closes the abnormal item's remark and photo entry; the after-use items are
        // answered next and the final send submits the check.
        app.click("send_button");
        app.tap("after_recyclerview", 0, "正常");
        app.tap("after_recyclerview", 1, "正常");
        app.click("send_button");
        assertTrue(until("search_button"), app.texts().contains("#search_button 查詢"));
        until("");
        // The server stores the typed hours, and the error report shares the check's error_no.
        // Only the abnormal item is listed in the report detail. Its photo uploads later, so the
        // image list is polled for up to 20 settles.
        JsonObject check = server.table("stacker_checks").get(0).getAsJsonObject();
        assertEquals(1256, check.get("hours").getAsInt());
        JsonObject report = lastReport();
        assertEquals(check.get("error_no"), report.get("error_no"));
        JsonObject battery = report.getAsJsonArray("detail").get(0).getAsJsonObject();
        assertEquals("電瓶電量", battery.get("name").getAsString());
        assertEquals("電量只剩30%", battery.get("remark").getAsString());
        for (int i = 0; i < 20 && battery.getAsJsonArray("imgurl").size() == 0; i++) app.settle();
        assertEquals(1, battery.getAsJsonArray("imgurl").size());
        assertEquals(1, report.getAsJsonArray("detail").size());
    }

    @Test
    public void monthlyCheckWalksThePagesAndSends() {
        openCheck();
        // The monthly checklist spans several pages reached through next_button; the one abnormal
        // answer, with its remark, is entered on the first page.
        app.click("monthly_button");
        until("安全裝置");
        app.item("recyclerView", 0);
        app.tap("recyclerView", 0, "正常");
        app.tap("recyclerView", 1, "異常");
        app.type("remark_textinputedittext", "鏈條鬆弛");
        app.click("send_button");
        app.click("next_button");
        app.tap("recyclerView", 0, "正常");
        app.tap("recyclerView", 1, "正常");
        app.click("next_button");
        app.tap("recyclerView", 0, "正常");
        app.click("next_button");
        app.click("send_button");
        until("search_button");
        // The stored check is of type monthly, and its report detail names the abnormal item
        // together with its remark. Back on the start screen, the monthly button switches to
        // viewing the details.
        JsonObject check = server.table("stacker_checks").get(0).getAsJsonObject();
        assertEquals("monthly", check.get("check_type").getAsString());
        JsonObject chain = lastReport().getAsJsonArray("detail").get(0).getAsJsonObject();
        assertEquals("鏈條 鏈條鬆弛", chain.get("name").getAsString() + " " + chain.get("remark").getAsString());
        app.click("search_button");
        assertTrue(until("查看月點檢明細"), app.texts().contains("#monthly_button 查看月點檢明細"));
    }

    @Test
    public void finishedChecksShowTheirAnswersAndWhoChecked() {
        // Marks both checks as done before opening the screen, so the start screen shows their
        // hours and the buttons open read-only details with the checker's name.
        checkDone("daily", "李美華");
        checkDone("monthly", "李美華");
        openCheck();
        assertTrue(app.screen().contains("#mile_textinputedittext 1258"));
        app.click("查看日點檢明細");
        String screen = until("停放");
        assertTrue(screen, screen.contains("檢查人員 : 李美華"));
        // Tapping the abnormal answer of a finished check shows the remark stored with it.
        app.tap("before_recyclerview", 0, "異常");
        assertTrue(app.screen().contains("#remark_textinputedittext 貨叉尖端磨損"));
        app.back();
        app.back();
        app.click("查看月點檢明細");
        assertTrue(app.screen().contains("檢查人員 : 李美華"));
        app.item("recyclerView", 0);
        screen = app.screen();
        assertTrue(screen, screen.contains("檢查人員 : 李美華") && screen.contains("貨叉厚度磨損不超過10%"));
    }

    @Test
    public void reportAfterTheDailyCheckOpensAnError() {
        // With the daily check done, the report button is available. The report must still list
        // the stacker's existing open error on the same scrolling screen.
        checkDone("daily", "王小明");
        openCheck();
        // the screen scrolls as a whole: the open errors still show under the report button
        assertTrue(app.screen().contains("2024-04-20 貨叉 : 左貨叉前端有裂痕"));
        app.click("report_button");
        until("充電器故障");
        app.click("充電器故障");
        app.type("remark_textinputedittext", "充電器指示燈不亮");
        app.click("send_button");
        // The first press completes the item entry and the second submits the report; the report
        // detail then holds the chosen item and its remark.
        app.click("send_button");
        until("search_button");
        JsonObject charger = lastReport().getAsJsonArray("detail").get(0).getAsJsonObject();
        assertEquals("充電器故障 充電器指示燈不亮", charger.get("name").getAsString() + " " + charger.get("remark").getAsString());
        app.back();
        app.click("異常管理");
        // The new error number appears in the error management list, and one of its counts reaches
        // 2 next to the existing error.
        assertTrue(until(lastReport().get("error_no").getAsString()), app.texts().contains("#num_textview 2"));
    }

    @Test
    public void dailyTemplateNotYetCachedIsFetchedAndShown() throws Exception {
        openCheck();
        // Waits until the template is cached, then clears every local table on a background
        // thread. The daily button must then fetch the template from the server and show it
        // without leaving the loading marker up.
        for (int i = 0; i < 30 && cachedDailyTemplate() == null; i++) app.settle();
        Thread t = new Thread(() -> AppDatabase.getInstance(app.top()).clearAllTables());
        t.start();
        t.join();
        app.type("mile_textinputedittext", "1256");
        app.click("daily_button");
        String screen = until("停放");
        assertTrue(screen, screen.contains("貨叉降至最低並停於指定區域"));
        assertFalse(screen, screen.contains("資料讀取中"));
    }

    @Test
    public void stackerWithNoEarlierHoursOpensTheDailyCheck() {
        // Setting the stacker's hours to JSON null models a stacker with no earlier reading; any
        // entered hours, here 5, must lead straight to the daily checklist.
        server.table("stackers").get(0).getAsJsonObject().add("hours", com.google.gson.JsonNull.INSTANCE);
        openCheck();
        app.type("mile_textinputedittext", "5");
        app.click("daily_button");
        assertTrue(until("停放").contains("使用後檢查"));
    }

    @Test
    public void monthlyTemplateMissingOnTheServerEndsLoading() throws Exception {
        openCheck();
        // After the cache is cleared, the monthly template entries coded STK-M1 are removed from
        // the server data. The loop runs backwards so each removal leaves the indices still to
        // visit unchanged.
        for (int i = 0; i < 30 && cachedDailyTemplate() == null; i++) app.settle();
        Thread t = new Thread(() -> AppDatabase.getInstance(app.top()).clearAllTables());
        t.start();
        t.join();
        JsonArray all = server.db.getAsJsonArray("stacker_final_update").get(0).getAsJsonObject().getAsJsonArray("allitem");
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getAsJsonObject().get("code").getAsString().equals("STK-M1")) all.remove(i);
        }
        app.click("monthly_button");
        // Opening a monthly check with no template must end loading rather than leave the marker
        // showing.
        assertFalse(app.screen().contains("資料讀取中"));
        app.click("send_button"); // no checklist: nothing is sent
        assertFalse(app.screen().contains("資料讀取中"));
    }
}
