/*
 * Drives the car check screens end to end against the local backend. Three kinds of results are
 * checked: text on the rendered screen, rows and reports in the backend's tables, and entities
 * Room cached on the device. Each test first calls openCarMenu and works on car ABC-1234, whose
 * last mileage is 12500 and whose lights still have an open abnormality from a seeded report. The
 * last tests edit or replace backend data during the test to cover template caching and failed
 * downloads.
 */
package com.telneza.dlvmanager.car;

import com.google.gson.JsonObject;
import com.telneza.dlvmanager.database.ItemEntity;
import com.telneza.dlvmanager.start.AppDriver;

import stubs.backend.DlvServer;

import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Car checks: the sub-menu, starting a check, the daily check, its abnormal items, the finished view, a report after the check. */
public class CarCheckTest extends CarTestBase {

    @Test
    public void menuShowsTheServersTilesInOrder() {
        openCarMenu();
        String screen = app.screen();
        // Order is checked by comparing text positions on the screen, and the fourth tile's text
        // must sit in #fourth_textview.
        assertTrue(screen, screen.indexOf("車輛檢查及異常回報") < screen.indexOf("異常管理")
                && screen.indexOf("異常管理") < screen.indexOf("出車管理") && screen.contains("#fourth_textview 車輛重大異常"));
    }

    @Test
    public void startingACheckShowsTheCarAndCachesItsTemplates() throws Exception {
        openCarMenu();
        app.click("車輛檢查及異常回報");
        // The car field is already filled when the check screen opens.
        assertTrue(app.screen().contains("#car_no_textinputedittext ABC-1234"));
        app.type("driver_textinputedittext", "陳大同");
        app.click("search_button");
        // A driver name without its code is refused with a toast; the code/name form is accepted,
        // and D001 is then stored as the car's driver in the backend's cars table.
        assertTrue(app.screen().contains("[toast] 駕駛人員有誤"));
        app.type("driver_textinputedittext", "D001/陳大同");
        app.click("search_button");
        assertEquals("D001", row("cars", "car_no", "ABC-1234").get("driver_cd").getAsString());
        String screen = app.screen();
        assertTrue(screen, screen.contains("上一次里程紀錄 12500 km") && screen.contains("燈光 - 方向燈不亮"));
        // Two templates are cached after the search, and one of them is the daily category for the
        // car's type.
        List<ItemEntity> items = db(() -> database().getItemDao().getFinalUpdateDetailEntities().blockingGet());
        assertEquals(2, items.size());
        assertEquals("daily", db(() -> database().getItemDao().getItemEntityByCateAndTypeDesc("daily", "3.5噸冷藏車").blockingGet()).getCategory());
    }

    @Test
    public void dailyCheckIsRefusedOutsideTheMileageLimits() {
        openCarMenu();
        searchCar();
        app.type("mile_textinputedittext", "12500");
        app.click("start_button");
        // With a last mileage of 12500, the value 12500 is refused as not above it, 13001 is
        // refused as abnormal and 13000 is accepted, so a check allows at most 500 km more.
        assertTrue(app.screen().contains("[toast] 里程數不可以低於或等於上次里程數!"));
        app.type("mile_textinputedittext", "13001");
        app.click("start_button");
        assertTrue(app.screen().contains("[toast] 里程數異常"));
        app.type("mile_textinputedittext", "13000");
        app.click("start_button");
        // Acceptance shows as the check form's send button.
        assertTrue(app.screen().contains("#send_button 送出"));
    }

    @Test
    public void dailyCheckOpensAReportAndUploadsItsPhotos() throws Exception {
        openCarMenu();
        sendDailyCheck();
        assertTrue(app.screen().contains("#search_button 查詢"));
        JsonObject report = lastReport();
        assertEquals("ABC-1234", report.get("car_no").getAsString());
        // the lights, still open from the seeded report, are not reported again
        assertEquals(1, report.getAsJsonArray("groups").size());
        JsonObject brakes = report.getAsJsonArray("groups").get(0).getAsJsonObject();
        // The brakes group carries the typed remark and the chosen option's name.
        assertEquals("左前輪煞車有異音", brakes.get("remark").getAsString());
        assertEquals("煞車異音", brakes.getAsJsonArray("items").get(0).getAsJsonObject().get("name").getAsString());
        // After the check the car row's mileage is 12800.
        assertEquals(12800, row("cars", "car_no", "ABC-1234").get("milage").getAsInt());
        // The photo row may arrive after the report, so the test waits for it.
        until(() -> server.table("car_photos").size() == 1);
        JsonObject photo = server.table("car_photos").get(0).getAsJsonObject();
        // The photo is tied to the report by error_no and to item 102, and no photo entity remains
        // on the device.
        assertEquals(report.get("error_no").getAsString(), photo.get("error_no").getAsString());
        assertEquals(102, photo.get("item_id").getAsInt());
        assertTrue(db(() -> database().getPhotoDao().getPhotoEntitiesAll().blockingGet()).isEmpty());
    }

    @Test
    public void earlierAbnormalItemsAreLocked() {
        openCarMenu();
        searchCar();
        app.type("mile_textinputedittext", "12800");
        app.click("start_button");
        app.tap("recyclerView", 2, "normal_radio_button");
        String screen = app.screen();
        // Row 2, the lights, stays abnormal after normal is tapped, because its earlier error is
        // still open.
        assertTrue(screen, screen.contains("#name_textview 燈光\n#normal_radio_button [ ] 正常\n#abnormal_radio_button [x] 異常"));
    }

    @Test
    public void abnormalItemTakesPhotosFromCameraAndGalleryAndDeletesOnConfirm() throws Exception {
        // The image is put in Pictures before the check opens, so the album can list it.
        File picture = AppDriver.addPicture("tire.jpg", 0xFF33AA66);
        openCarMenu();
        searchCar();
        app.type("mile_textinputedittext", "12800");
        app.click("start_button");
        // Row 1 is marked abnormal, then it gets one photo from the camera and one from the album,
        // picked by its path and confirmed.
        app.tap("recyclerView", 1, "abnormal_radio_button");
        app.click("camera_layout");
        app.click("txtCamera");
        app.takePhoto(0xFF3366CC);
        app.click("camera_layout");
        app.click("txtAlbum");
        app.click(picture.getAbsolutePath());
        app.click("確定");
        // n photo rows give n+1 parts when the screen is split on #delete_imageview, so two photos
        // give 3 parts.
        assertEquals(2, app.screen().split("#delete_imageview").length - 1);
        app.tap("photo_recyclerview", 0, "delete_imageview");
        // Cancel keeps the photo and only confirm deletes it, which leaves one.
        app.click("cancel_button");
        app.tap("photo_recyclerview", 0, "delete_imageview");
        app.click("confirm_button");
        assertEquals(1, app.screen().split("#delete_imageview").length - 1);
        app.click("send_button");
        // Rows 0 and 3 are answered normal before the form is sent again; exactly one photo then
        // reaches the backend.
        app.tap("recyclerView", 0, "normal_radio_button");
        app.tap("recyclerView", 3, "normal_radio_button");
        app.click("send_button");
        until(() -> server.table("car_photos").size() == 1);
        // the brakes, marked abnormal with no option, are one error of their own
        assertEquals("煞車", lastReport().getAsJsonArray("groups").get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().get("error_type").getAsString());
    }

    @Test
    public void finishedCheckShowsTheAnswersAndPhotos() throws Exception {
        openCarMenu();
        sendDailyCheck();
        app.click("search_button");
        // The finished check reopens with its mileage filled in.
        assertTrue(app.screen().contains("#mile_textinputedittext 12800"));
        app.click("detail_button");
        assertTrue(app.screen().contains("檢查人員 : 王小明"));
        app.tap("recyclerView", 1, "abnormal_radio_button");
        String screen = app.screen();
        // Opening the abnormal row shows the ticked option, its remark and a photo.
        assertTrue(screen, screen.contains("#checkbox [x] 煞車異音") && screen.contains("左前輪煞車有異音") && screen.contains("#photo_imageview"));
    }

    @Test
    public void reportAfterTheCheckOpensAnotherReport() throws Exception {
        openCarMenu();
        sendDailyCheck();
        app.click("search_button");
        app.click("report_button");
        app.click("send_button");
        // Sending with nothing ticked is refused with a toast.
        assertTrue(app.screen().contains("[toast] 請勾選異常項目"));
        // Row 0's layout opens its options; option 1 is ticked and a remark is typed.
        app.tap("recyclerView", 0, "layout");
        app.tap("check_recyclerview", 1, "checkbox");
        app.type("remark_textinputedittext", "後門關不緊");
        app.click("send_button");
        // Two sends are needed before the search screen returns.
        app.click("send_button");
        assertTrue(app.screen().contains("#search_button 查詢"));
        JsonObject body = lastReport().getAsJsonArray("groups").get(0).getAsJsonObject();
        assertEquals("後門關不緊", body.get("remark").getAsString());
        assertEquals("後門無法關閉", body.getAsJsonArray("items").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void changedTemplateReplacesTheCachedOne() throws Exception {
        openCarMenu();
        searchCar();
        JsonObject daily = row("car_templates", "code", "CAR-DAILY");
        // The server's template is edited in place with a newer update_at and a renamed fourth
        // item.
        daily.addProperty("update_at", "2026-12-17 08:00:00");
        daily.getAsJsonArray("item").get(3).getAsJsonObject().addProperty("name", "冷凍設備");
        // Backing out and searching again makes the app ask for the templates once more.
        app.back();
        app.click("search_button");
        app.type("mile_textinputedittext", "12800");
        app.click("start_button");
        app.tap("recyclerView", 3, "normal_radio_button");
        assertTrue(app.screen().contains("#name_textview 冷凍設備"));
        // The cache still holds two entities, so the changed template replaced the cached one
        // instead of adding to it.
        assertEquals(2, db(() -> database().getItemDao().getFinalUpdateDetailEntities().blockingGet()).size());
    }

    @Test
    public void dailyCheckDownloadsTheTemplateWhenNoneIsCached() throws Exception {
        openCarMenu();
        searchCar();
        db(() -> {
            // The local cache is wiped after the search, so starting the check must download the
            // template; the lambda returns null only to give db a result.
            database().clearAllTables();
            return null;
        });
        app.type("mile_textinputedittext", "12800");
        app.click("start_button");
        // the fallback stores the templates side by side and reads again until "daily" is there
        until(() -> app.screen().contains("#name_textview 輪胎") && !app.screen().contains("讀取中"));
        // The daily template is stored with its items again.
        assertFalse(db(() -> database().getItemDao().getItemEntityByCateAndTypeDesc("daily", "3.5噸冷藏車").blockingGet()).getItem().isEmpty());
    }

    @Test
    public void carWithoutAnEarlierMileageStartsItsCheck() {
        openCarMenu();
        // The backend row loses its mileage before the search, so the app has no earlier mileage
        // to compare against.
        row("cars", "car_no", "ABC-1234").remove("milage");
        searchCar();
        // The typed text ends in a space and the check still starts.
        app.type("mile_textinputedittext", "12800 ");
        app.click("start_button");
        assertTrue(app.screen().contains("#send_button 送出"));
    }

    @Test
    public void templateThatFailedToDownloadIsFetchedOnTheNextCheck() {
        // A one-element array lets the handler see the later change of this flag.
        boolean[] failing = {true};
        // getItemData fails for the daily code while the flag is set, and otherwise returns that
        // template's items from car_templates.
        server.secured("getItemData", c -> {
            if (failing[0] && "CAR-DAILY".equals(c.get("code"))) return DlvServer.fail("查無此檢查項目");
            JsonObject d = new JsonObject();
            d.add("item", row("car_templates", "code", c.get("code")).get("item"));
            return DlvServer.ok(d);
        });
        openCarMenu();
        searchCar();
        app.type("mile_textinputedittext", "12800");
        app.click("start_button");
        // After the failure no loading text remains on the screen.
        assertFalse(app.screen().contains("讀取中"));
        failing[0] = false;
        // Once the server answers again, backing out twice and searching leads to a check whose
        // template loads, shown by the 輪胎 row.
        app.back();
        app.back();
        app.click("search_button");
        app.type("mile_textinputedittext", "12800");
        app.click("start_button");
        assertTrue(app.screen().contains("#name_textview 輪胎"));
    }
}
