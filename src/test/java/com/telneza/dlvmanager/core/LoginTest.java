/*
 * Starts the app, logs in and checks what ends up saved locally. Tests cover a normal login, a
 * fresh start that keeps the login, a login that is answered while the activity is in the
 * background, and refused input. Each test calls start and then allowPermissions before typing
 * into the login fields. Each fresh start uses a new AppDriver, so the saved session or account is
 * all that carries over from the earlier run.
 */
package com.telneza.dlvmanager.core;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telneza.dlvmanager.AppTestBase;
import com.telneza.dlvmanager.FragmentLogin;
import com.telneza.dlvmanager.MainActivity;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.PickerSet;
import com.telneza.dlvmanager.start.AppDriver;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    /** WelcomeActivity opens MainActivity with FragmentLogin; a login saves the session and shows the home menu. */
    @Test
    public void logsInFromTheStartToTheHomeMenu() {
        app.start();
        assertTrue(app.top() instanceof MainActivity);
        assertTrue(((MainActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.layoutLogin) instanceof FragmentLogin);
        // Permissions are granted before typing into editAccount and editPassword.
        app.allowPermissions();
        app.type("editAccount", "driver01");
        app.type("editPassword", "pass1234");
        // Ticking 記住帳號密碼 is what makes isKeepLogin true at 443 and refills the fields at 463.
        app.click("記住帳號密碼");
        app.click("txtLogin");
        String screen = app.screen();
        assertTrue(screen, screen.contains("#txtUserName 王小明") && !screen.contains("#txtLogin"));
        LocalSet local = new LocalSet(app.top());
        assertTrue(local.isLoginFlag() && local.isKeepLogin());
        assertEquals("S01", local.getDataLogin().getOriginal().getData().get(0).getS_key());
        // The login also stores picker data, here four stations.
        assertEquals(4, new PickerSet(app.top()).getResultCreateDlvInfo().getStation().size());
    }

    /** The next start goes straight to the home menu while logged in; after a logout it fills the kept account back. */
    @Test
    public void nextStartKeepsTheLogin() {
        app.start();
        app.allowPermissions();
        app.type("editAccount", "driver01");
        app.type("editPassword", "pass1234");
        app.click("記住帳號密碼");
        app.click("txtLogin");
        // A fresh driver starts the app again; a kept login must skip the login screen.
        String again = new AppDriver().start().screen();
        assertTrue(again, again.contains("#txtUserName 王小明") && !again.contains("#txtLogin"));

        // Logging out through the setting icon must still keep the account and password, which a
        // later start fills back in.
        app.click("imgSetting");
        app.click("txtOK");
        String next = new AppDriver().start().screen();
        assertTrue(next, next.contains("#editAccount driver01") && next.contains("#editPassword pass1234"));
    }

    /** The answer to a login comes while the app is in the background: the home menu is there on return. */
    @Test
    public void loginAnsweredInTheBackgroundShowsTheHomeMenuOnReturn() {
        app.start();
        app.allowPermissions();
        app.type("editAccount", "driver01");
        app.type("editPassword", "pass1234");
        Activity main = app.top();
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // The view is clicked directly, and the activity is paused, saved and stopped by hand, so
        // the settle at 479 runs while the activity is stopped.
        app.find("txtLogin").performClick();
        device.callActivityOnPause(main);
        device.callActivityOnSaveInstanceState(main, new Bundle());
        device.callActivityOnStop(main);
        app.settle();
        // Restart, start and resume follow the platform's order for returning to a stopped
        // activity.
        device.callActivityOnRestart(main);
        device.callActivityOnStart(main);
        device.callActivityOnResume(main);
        app.settle();
        String screen = app.screen();
        assertTrue(screen, screen.contains("#txtUserName 王小明") && !screen.contains("#txtLogin"));
    }

    @Test
    public void refusesAnEmptyAccountAndAWrongPassword() {
        app.start();
        app.allowPermissions();
        // Only the password is typed, so the empty account is refused first.
        app.type("editPassword", "pass1234");
        app.click("txtLogin");
        assertTrue(app.screen().contains("[toast] 請輸入帳號"));

        app.type("editAccount", "driver01");
        app.type("editPassword", "wrong");
        app.click("txtLogin");
        String screen = app.screen();
        assertTrue(screen, screen.contains("[toast] 帳號或密碼錯誤") && screen.contains("#txtLogin"));
        // A refused login leaves the login flag false.
        assertFalse(new LocalSet(app.top()).isLoginFlag());
    }
}
