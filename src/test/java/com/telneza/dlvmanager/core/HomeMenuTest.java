package com.telneza.dlvmanager.core;

import androidx.fragment.app.Fragment;

import com.telneza.dlvmanager.AppTestBase;
import com.telneza.dlvmanager.MainActivity;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.carCheckManage.FragmentCarCheckMenu;
import com.telneza.dlvmanager.deliver.FragmentDeliver;
import com.telneza.dlvmanager.lowTempCageHistory.FragmentLowTempCageHistory;
import com.telneza.dlvmanager.shipDelivery.FragmentShipDeliveryMenu;
import com.telneza.dlvmanager.stackManage.FragmentStackerCheckMenu;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeMenuTest extends AppTestBase {

    /** Back goes to the home screen's dialogs first; header from the stored login, the tiles in the server's order with the dispatch badge, each opening its screen. */
    @Test
    public void showsHeaderAndTilesThatOpenTheirScreens() {
        login("driver01", "pass1234");
        app.click("派車作業");
        app.back(); // the statement dialog is not cancelable: it keeps the key from the order list
        assertEquals(FragmentDeliver.class, root().getClass());
        closeNotices();
        app.back();
        String screen = app.screen();
        assertTrue(screen, screen.contains("#txtUserName 王小明\n#txtAccount wang@dlv.example\n#txtStation 台北站\n#txtSKey S01"));
        assertTrue(screen, screen.contains("#first_num_textview 3"));
        String[] tiles = {"first", "second", "third", "fourth", "fifth"};
        String[] names = {"派車作業", "車輛檢查管理", "堆高機管理", "低溫籠車管理", "異常包裹處理"};
        Class<?>[] screens = {FragmentDeliver.class, FragmentCarCheckMenu.class, FragmentStackerCheckMenu.class,
                FragmentLowTempCageHistory.class, FragmentShipDeliveryMenu.class};
        for (int i = 0; i < tiles.length; i++) {
            assertTrue(screen, screen.contains("#" + tiles[i] + "_textview " + names[i]));
            app.click(names[i]);
            assertEquals(screens[i], root().getClass());
            app.back();
        }
        assertTrue(app.screen().contains("#imgScan"));
    }

    /** Entries with show "N" take no tile, and without dispatch there is no scan button nor badge. */
    @Test
    public void leavesOutHiddenEntries() {
        login("clerk02", "pass5678");
        String screen = app.screen();
        assertTrue(screen, screen.contains("#first_textview 車輛檢查管理") && screen.contains("#second_textview 異常包裹處理")
                && screen.contains("#third_textview 補單作業"));
        assertFalse(screen, screen.contains("#fourth_textview") || screen.contains("#imgScan") || screen.contains("num_textview"));
    }

    private Fragment root() {
        return ((MainActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.layoutRoot);
    }
}
