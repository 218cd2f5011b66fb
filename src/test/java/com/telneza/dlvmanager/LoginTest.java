package com.telneza.dlvmanager;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {
    @Test
    public void logsInToTheHomeMenu() {
        login("driver01", "pass1234");
        String screen = app.screen();
        assertTrue(screen, screen.contains("#txtUserName 王小明") && screen.contains("派車作業"));
    }
}
