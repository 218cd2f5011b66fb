/*
 * Checks the announcement dialogs shown after login. The first test ticks "read" and closes them,
 * then checks that the read time is stored both in the local login data and on the server's user
 * row. The second test recreates the activity while the home dialogs are up, then closes every
 * remaining dialog.
 */
package com.telneza.dlvmanager.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telneza.dlvmanager.AppTestBase;
import com.telneza.dlvmanager.data.LocalSet;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Deque;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AnnouncementTest extends AppTestBase {

    /** The new announcements show after login; closing them with "read" ticked stores the read time on both sides. */
    @Test
    public void closingWithReadTickedStoresTheReadTime() {
        login("driver01", "pass1234");
        String screen = app.screen();
        assertTrue(screen, screen.contains("#title_textview 系統維護公告") && screen.contains("#title_textview 低溫籠車清潔"));
        app.click("read_checkbox");
        app.click("close_imageview");
        assertFalse(app.screen().contains("#read_checkbox"));
        // The read time lands on the first data entry of the stored login.
        assertNotNull(new LocalSet(app.top()).getDataLogin().getOriginal().getData().get(0).getRead_time());
        // Only driver01's row is checked; other users' read_time is left untouched.
        for (JsonElement u : server.table("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("account").getAsString().equals("driver01")) assertFalse(user.get("read_time").isJsonNull());
        }
    }

    /** The activity is recreated (a change of the device's settings) with the home notices up: each of them can still be closed. */
    @Test
    public void closesTheNoticesAfterTheScreenIsRecreated() {
        login("driver01", "pass1234");
        // The driver keeps its activities on a private deque, and the top entry's controller
        // performs the recreate.
        Object top = ((Deque<?>) ReflectionHelpers.getField(app, "stack")).peek();
        ((ActivityController<?>) ReflectionHelpers.getField(top, "controller")).recreate();
        app.settle();
        // There are at most ten rounds; each one closes whichever dialog is showing, by its close
        // icon, its alert button, or by picking reason 3 and sending.
        for (int i = 0; i < 10 && app.screen().contains("--- dialog"); i++) {
            String before = app.screen();
            if (before.contains("#close_imageview")) {
                app.click("close_imageview");
            } else if (before.contains("#alert_button")) {
                app.click("alert_button");
            } else {
                app.item("reason_textview", 3);
                app.click("send_button");
            }
            // Each round must change the screen, so a dialog that ignores its control fails here
            // instead of using up the rounds.
            assertFalse(before, app.screen().equals(before));
        }
        assertFalse(app.screen().contains("--- dialog"));
    }
}
