package com.telneza.dlvmanager;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {
    @Test
    public void welcomeLeadsToTheLoginScreenInsideMainActivity() {
        app.start();
        assertTrue(app.top() instanceof MainActivity);
        Fragment login = ((MainActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.layoutLogin);
        assertTrue(String.valueOf(login), login instanceof FragmentLogin);
        String screen = app.screen();
        assertTrue(screen, screen.contains("#txtLogin 登入") && screen.contains("版本 2024.4.26"));
    }
}
