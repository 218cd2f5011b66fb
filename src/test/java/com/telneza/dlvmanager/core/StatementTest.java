package com.telneza.dlvmanager.core;

import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.telneza.dlvmanager.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StatementTest extends AppTestBase {

    /** Date, reason and a signature are sent; the result page shows the answer and the signature served back. */
    @Test
    public void signsAStatementAndShowsTheStoredSignature() {
        login("driver01", "pass1234");
        app.click("alert_button");
        app.item("reason_textview", 0);
        app.click("send_button");
        app.sign("signature_pad");
        app.click("send2_button");
        String screen = app.screen();
        assertTrue(screen, screen.contains("#content_textview 出勤日2026-12-14\n逾時下班原因\n加班"));
        assertNotNull(((ImageView) app.find("signature_imageview")).getDrawable());
        JsonObject stored = statement(0);
        assertEquals("加班", stored.get("reason").getAsString());
        assertTrue(stored.get("sign_file_link").getAsString().startsWith(server.url() + "files/"));
    }

    /** "待確認" goes without a signature, for the date picked from the typed filter, and uses up one of the allowed times. */
    @Test
    public void putsOffThePickedDateWithoutSignature() {
        login("driver01", "pass1234");
        app.click("alert_button");
        app.type("work_date_textview", "2026-12-15");
        app.item("work_date_textview", 0);
        app.item("reason_textview", 3);
        app.click("send_button");
        String screen = app.screen();
        assertTrue(screen, screen.contains("還剩餘1天未填寫") && screen.contains("#work_date_textview 2026-12-14")
                && screen.contains("剩餘次數：1"));
        assertTrue(statement(1).get("reason").isJsonNull());
    }

    /** A date typed without picking it from the list is the one filed. */
    @Test
    public void filesTheTypedDate() {
        login("driver01", "pass1234");
        app.click("alert_button");
        app.type("work_date_textview", "2026-12-15");
        app.item("reason_textview", 0);
        app.click("send_button");
        app.sign("signature_pad");
        app.click("send2_button");
        assertTrue(app.screen().contains("#content_textview 出勤日2026-12-15"));
    }

    private JsonObject statement(int i) {
        return server.table("statements").get(i).getAsJsonObject();
    }
}
