package com.telneza.dlvmanager;

import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.start.AppDriver;
import com.telneza.dlvmanager.utils.Utils;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import stubs.backend.DlvServer;

/**
 * A job test: the stand-in backend, freshly seeded, on a free port of 127.0.0.1, and the app started
 * from WelcomeActivity by the same driver as the start command.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected DlvServer server;
    protected AppDriver app;

    @Before
    public void startServer() throws Exception {
        // statics outlive a test: the clock starts again, so a kept click time would swallow the next
        // clicks, and the camera's file provider would keep the earlier test's storage folder
        Field click = Utils.class.getDeclaredField("lastClickTime");
        click.setAccessible(true);
        click.set(null, -1000L);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        server = new DlvServer(new File("stubs/backend/data"));
        server.start(0);
        System.setProperty("dlv.server.url", server.url());
        app = new AppDriver();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase db = (AppDatabase) field.get(null);
        if (db != null) {
            db.close();
            field.set(null, null);
        }
    }

    /** Starts the app, allows its permissions and logs in; the home menu is then on screen. */
    protected void login(String account, String password) {
        app.start();
        app.allowPermissions();
        app.type("editAccount", account);
        app.type("editPassword", password);
        app.click("txtLogin");
    }

    /** Reads and closes driver01's announcements and puts off both late clock-out statements (待確認): until then these dialogs take the back key. */
    protected void closeNotices() {
        app.click("read_checkbox");
        app.click("close_imageview");
        app.click("alert_button");
        for (int i = 0; i < 2; i++) {
            app.item("reason_textview", 3);
            app.click("send_button");
        }
    }
}
