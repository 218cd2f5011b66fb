package com.telneza.dlvmanager.core;

import com.telneza.dlvmanager.AppTestBase;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.DataOriginal;
import com.telneza.dlvmanager.data.LocalSet;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LogoutTest extends AppTestBase {

    /** Logout ends the session on both sides: the login screen shows and the old token is refused. */
    @Test
    public void logsOutAndTheOldTokenIsRefused() {
        login("driver01", "pass1234");
        DataOriginal session = new LocalSet(app.top()).getDataLogin().getOriginal();
        app.click("imgSetting");
        app.click("txtOK");
        assertTrue(app.screen().contains("#txtLogin"));
        assertFalse(new LocalSet(app.top()).isLoginFlag());
        HttpAdapter old = new HttpAdapter(null);
        old.setAccessToken(session.getToken_type() + " " + session.getAccess_token());
        assertTrue(old.getPermission().isLogout());
    }

    /** A token the server no longer knows logs the app out from whatever screen makes the next call. */
    @Test
    public void revokedTokenLogsOutFromAnotherScreen() {
        login("driver01", "pass1234");
        server.revokeToken(new LocalSet(app.top()).getDataLogin().getOriginal().getAccess_token());
        app.push("派車通知", "單號 D20261217001 已派車");
        assertTrue(app.screen().contains("#txtLogin"));
        assertFalse(new LocalSet(app.top()).isLoginFlag());
    }
}
