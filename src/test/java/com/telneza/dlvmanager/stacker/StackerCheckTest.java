package com.telneza.dlvmanager.stacker;

import org.junit.Test;

public class StackerCheckTest extends StackerTestBase {
    @Test
    public void dailyCheck() throws Exception {
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(t -> t.printStackTrace(System.out));
        openStackerMenu();
        app.click("堆高機檢查及異常回報");
        app.click("search_button");
        app.type("mile_textinputedittext", "1255");
        app.click("daily_button");
        app.tap("before_recyclerview", 1, "正常");
        app.tap("before_recyclerview", 2, "異常");
        System.out.println(app.screen());
        app.type("remark_textinputedittext", "電量只剩30%");
        app.click("camera_layout");
        app.click("txtCamera");
        app.takePhoto(0xFF3366CC);
        System.out.println(app.screen());
        app.click("send_button");
        app.tap("after_recyclerview", 0, "正常");
        app.tap("after_recyclerview", 1, "正常");
        System.out.println(app.screen());
        app.click("send_button");
        System.out.println(app.screen());
        System.out.println(server.db.get("stacker_checks"));
        System.out.println(server.db.get("stacker_errors"));
    }
}
