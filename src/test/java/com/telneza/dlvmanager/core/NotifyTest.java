/*
 * Logs in as driver01, pushes a message and checks the history list in its order; it then adds a
 * message straight to the server table and pulls to refresh.
 */
package com.telneza.dlvmanager.core;

import com.google.gson.JsonObject;
import com.telneza.dlvmanager.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class NotifyTest extends AppTestBase {

    /** The history lists the user's messages newest first; pulling it down loads what came since. */
    @Test
    public void listsTheHistoryAndPullReloads() {
        login("driver01", "pass1234");
        app.push("異常回報", "車輛 ABC-1234 有一筆異常待處理。");
        String screen = app.screen();
        // The pushed message sits directly above the earlier 派車通知 entry, and no 系統通知 entry is
        // listed.
        assertTrue(screen, screen.contains("#txtTitle 異常回報\n#txtDT 2026-12-16 18:20:00\n#txtContent 車輛 ABC-1234 有一筆異常待處理。\n#txtTitle 派車通知"));
        assertTrue(screen, !screen.contains("系統通知"));

        JsonObject m = new JsonObject();
        m.addProperty("account", "driver01");
        m.addProperty("title", "低溫提醒");
        m.addProperty("notice_time", "2026-12-17 06:00:00");
        m.addProperty("content", "低溫籠車 L-07 溫度偏高。");
        // The new row goes only to the server, so it can appear only through the pull.
        server.table("messages").add(m);
        app.pull("swipeRefreshLayout");
        screen = app.screen();
        // After the pull, the later notice time comes first, above 異常回報.
        assertTrue(screen, screen.contains("#txtTitle 低溫提醒\n#txtDT 2026-12-17 06:00:00\n#txtContent 低溫籠車 L-07 溫度偏高。\n#txtTitle 異常回報"));
    }
}
