/*
 * Covers the dispatch list and the unlock flow for cars blocked by a major error, starting from
 * the car menu in CarTestBase. Dispatch actions are checked by reading dates on the server's car
 * rows. The lock is checked by searching for KLM-2468 before and after unlocking it. The last test
 * stops the server before the unlock screen loads, to check that its search still opens.
 */
package com.telneza.dlvmanager.car;

import stubs.backend.DlvServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Car dispatch management and unlocking a car after a major error. */
public class CarManageTest extends CarTestBase {

    @Test
    public void dispatchConfirmsCarsNotOutAndSendsOneToTheWorkshop() {
        openCarMenu();
        app.click("出車管理");
        // Three cars start out under 未出車.
        assertTrue(app.screen().contains("#textview 未出車\n#num_textview 3"));
        app.click("imgConfirm");
        app.click("confirm_button");
        // The first ten characters of the server's clock are the date it stamps into confirm_date
        // and workshop_date.
        String today = DlvServer.now().substring(0, 10);
        assertEquals(today, row("cars", "car_no", "TPE-3579").get("confirm_date").getAsString());
        app.click("未出車\n(已確認)");
        // Row 1 of the confirmed list is KLM-2468; its button sends it to the workshop and marks
        // it 已進廠.
        app.tap("recyclerView", 1, "button_layout");
        assertEquals(today, row("cars", "car_no", "KLM-2468").get("workshop_date").getAsString());
        String screen = app.screen();
        assertTrue(screen, screen.contains("#num_textview 0") && screen.contains("#car_no_textview KLM-2468\n#datetime_textview S01台北站\n#unavailable_textview 暫停使用\n#button_textview 已進廠"));
    }

    @Test
    public void lockedCarIsRefusedUntilUnlocked() {
        openCarMenu();
        app.click("車輛檢查及異常回報");
        app.type("car_no_textinputedittext", "KLM-2468");
        app.click("same_button");
        app.click("search_button");
        // The lock stops the search with this message instead of opening the check.
        assertTrue(app.screen().contains("此車輛有重大異常尚未解鎖，不可出車"));
        app.click("txtOK");
        app.back();
        // fourth_textview opens the list of locked cars, where row 0 leads to error E20261201001.
        app.click("fourth_textview");
        app.tap("recyclerView", 0, "detail_layout");
        assertTrue(app.screen().contains("#error_no_textview E20261201001"));
        app.back();
        app.tap("recyclerView", 0, "unlock_layout");
        app.click("confirm_button");
        assertTrue(app.screen().contains("[toast] 解鎖成功"));
        // Unlocking sets lock_status to "Y"; the same search then passes and shows the last
        // mileage.
        assertEquals("Y", row("cars", "car_no", "KLM-2468").get("lock_status").getAsString());
        app.back();
        app.click("車輛檢查及異常回報");
        app.type("car_no_textinputedittext", "KLM-2468");
        app.click("same_button");
        app.click("search_button");
        assertTrue(app.screen().contains("上一次里程紀錄 45210 km"));
    }

    @Test
    public void unlockSearchSuggestsTheLockedCars() {
        openCarMenu();
        app.click("fourth_textview");
        app.click("imgSearch");
        app.type("car_no_textinputedittext", "KLM");
        assertTrue(app.screen(), app.screen().contains("--- dialog\nKLM-2468"));
    }

    @Test
    public void unlockSearchWaitsForTheFirstLoad() {
        openCarMenu();
        // With the server stopped, the first load of the unlock list fails, yet the search dialog
        // must still open with its title.
        server.stop();
        app.click("fourth_textview");
        app.click("imgSearch");
        assertTrue(app.screen().contains("車輛重大異常(解鎖用)"));
    }
}
