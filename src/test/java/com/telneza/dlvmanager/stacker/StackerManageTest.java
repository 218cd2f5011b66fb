/*
 * Tests the stacker usage management list: its unused, confirmed and used counts, the confirm-all
 * action, sending a stacker to the workshop and the used tab showing who used a stacker. Results
 * are checked on screen and in the stub server's `stackers` table. A second test checks that
 * search and confirm do nothing when the list never loaded.
 */
package com.telneza.dlvmanager.stacker;

import com.google.gson.JsonElement;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StackerManageTest extends StackerTestBase {

    /**
     * Returns one field of a server stacker row as a string, or null when no row has that number.
     */
    private String field(String no, String key) {
        for (JsonElement e : server.table("stackers")) {
            if (e.getAsJsonObject().get("no").getAsString().equals(no)) return e.getAsJsonObject().get(key).getAsString();
        }
        return null;
    }

    @Test
    public void usageListsConfirmAllAndSendToTheWorkshop() {
        checkDone("daily", "王小明");
        openStackerMenu();
        app.click("使用管理");
        String screen = until("FL-003");
        // With one daily check done, the list shows two unused stackers, none confirmed and one
        // used.
        assertTrue(screen, screen.contains("#textview 未使用\n#num_textview 2\n") && screen.contains("(已確認)\n#num_textview 0\n#textview 已使用\n#num_textview 1"));
        app.click("imgConfirm");
        app.click("confirm_button");
        screen = until("#num_textview 1\n#textview 未使用\n(已確認)");
        assertTrue(screen, screen.contains("#button_textview 進廠") && screen.contains("#button_textview 已確認"));
        // Confirming all unused stackers moves them to the confirmed state and gives FL-003 a
        // non-empty confirm date on the server.
        assertFalse(field("FL-003", "confirm_date").isEmpty());
        app.click("進廠");
        // Sending a stacker to the workshop sets its workshop flag to "Y" and leaves the unused
        // count at 0.
        assertTrue(until("已進廠"), app.texts().contains("#textview 未使用\n#num_textview 0\n"));
        assertEquals("Y", field("FL-002", "workshop"));
        app.click("已使用");
        assertTrue(app.screen().contains("#user_textview 王小明"));
    }

    @Test
    public void searchAndConfirmBeforeTheListLoadedDoNothing() {
        openStackerMenu();
        // Port 9 does not answer, so the list never loads, and neither the search form nor the
        // confirm question may open.
        System.setProperty("dlv.server.url", "http://127.0.0.1:9/");
        app.click("使用管理");
        app.click("imgSearch");
        app.click("imgConfirm");
        String screen = app.screen();
        assertFalse(screen, screen.contains("station_cd_textinputedittext") || screen.contains("未使用確認?"));
    }
}
