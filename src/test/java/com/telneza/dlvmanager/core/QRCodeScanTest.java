package com.telneza.dlvmanager.core;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.telneza.dlvmanager.AppTestBase;
import com.telneza.dlvmanager.FragmentQRCodeScan;
import com.telneza.dlvmanager.MainActivity;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.deliver.FragmentDeliver;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class QRCodeScanTest extends AppTestBase {

    /** At the user's own station, confirm sends the arrival with the GPS fix and opens the order. */
    @Test
    public void checksInAtOwnStationWithTheGpsFix() throws Exception {
        login("driver01", "pass1234");
        closeNotices();
        app.click("imgScan");
        app.gps(25.0478, 121.517);
        app.scan(code("1-D20261217001-S01-0"));
        app.click("txtOK");
        assertEquals(1, server.table("arrivals").size());
        JsonObject arrival = server.table("arrivals").get(0).getAsJsonObject();
        assertEquals("S01", arrival.get("station_cd").getAsString());
        assertEquals("王小明", arrival.get("relay_by").getAsString());
        assertEquals(25.0478, arrival.get("lat").getAsDouble(), 1e-6);
        assertOrderOpened();
        // opened once: back on the list, a reload after dispatching an order doesn't open it again
        app.back();
        app.click("txtTypeNone");
        app.click("txtOPT");
        app.type("editBarNo", "SN-3301");
        app.click("txtOK");
        assertTrue(app.screen().contains("#txtTypeNone"));
        assertFalse(app.screen().contains("#txtTitle D20261217001"));
    }

    /** The back arrow closes the scanner; a wrong md5 or a car not yet sendable is refused; another station's code only offers to open the order; no fix, no arrival. */
    @Test
    public void refusesBadCodesAndOffersOtherStations() throws Exception {
        login("driver01", "pass1234");
        app.click("imgScan");
        app.click("imgBack");
        assertNull(((MainActivity) app.top()).getSupportFragmentManager().findFragmentByTag(FragmentQRCodeScan.class.getName()));
        app.click("imgScan");
        app.scan("1-D20261217001-S01-0." + "0".repeat(32));
        assertTrue(app.screen().contains("無效的 QR Code"));
        app.click("txtOK");
        app.scan(code("0-D20261217001-S01-0"));
        assertTrue(app.screen().contains("無效的 QR Code"));
        app.click("txtOK");
        app.scan(code("1-D20261217001-S01-0"));
        app.click("txtOK");
        assertTrue(app.screen().contains("[toast] 無法取得 GPS 定位"));

        app.scan(code("1-D20261217001-S03-1"));
        assertTrue(app.screen().contains("此派車單不屬於您的站點"));
        app.click("txtOK");
        assertEquals(0, server.table("arrivals").size());
        assertOrderOpened();
    }

    /** The order list opened for the scanned order, which it then opens. */
    private void assertOrderOpened() {
        Fragment f = ((MainActivity) app.top()).getSupportFragmentManager().findFragmentByTag(FragmentDeliver.class.getName());
        assertTrue(String.valueOf(f), f instanceof FragmentDeliver);
        assertEquals("D20261217001", f.getArguments().getString("ordNo"));
        assertTrue(app.screen().contains("D20261217001"));
    }

    private static String code(String text) throws Exception {
        return text + "." + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }
}
