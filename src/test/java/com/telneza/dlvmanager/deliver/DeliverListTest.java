/*
 * Robolectric tests of the dispatch list, each starting from driver01's list opened by
 * openDeliver. Each test acts through the app, then checks what the list adapter shows, the order
 * rows held by the server, or what the screen and device received. Status and scope tabs narrow or
 * widen the list, and dispatching moves orders out of the untreated tab. Changing an order in the
 * server's table and then firing a refresh is how a test makes the app see new data.
 */
package com.telneza.dlvmanager.deliver;

import android.content.Intent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.LatLng;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.start.HostMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 1-4: the dispatch list, dispatching, calling the driver, the car on the map. */
public class DeliverListTest extends DeliverTestBase {

    @Test
    public void listsOwnOrAllOrdersFilteredByStatus() throws Exception {
        openDeliver();
        // With no tab touched, the list holds these five orders in this order, and each tab click
        // below is checked against this baseline.
        assertEquals(Arrays.asList("D20261217001", "D20261217002", "D20261217003", "D20261217004", "D20261216005"), listed());
        app.click("txtTypeSending");
        // The sending tab keeps only two of the five.
        assertEquals(Arrays.asList("D20261217002", "D20261217004"), listed());
        app.click("txtAll");
        // Widening the scope to all users' orders still leaves the same two, so the status tab
        // keeps filtering after the scope changes.
        assertEquals(Arrays.asList("D20261217002", "D20261217004"), listed());
        app.click("txtTypeAll");
        // Widening the status as well brings in 006, which was not among the five, yet 007 is
        // still left out.
        assertTrue(listed().contains("D20261217006"));
        assertFalse(listed().contains("D20261215007"));

        // The order is changed directly in the server's table, so only a fresh fetch can show it
        // as finished.
        order("D20261217004").addProperty("status", "FINISHED");
        app.click("txtTypeComplete");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) app.find("swipeRefreshLayout");
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // settle lets the refresh request and the adapter update finish before the list is read.
        app.settle();
        // The complete tab now shows 004, finished just above, ahead of 005.
        assertEquals(Arrays.asList("D20261217004", "D20261216005"), listed());
    }

    @Test
    public void dispatchesWithTheSealNumberWhenOneIsAsked() {
        openDeliver();
        app.click("txtTypeNone");
        // On the none tab, row 0 is order 001, which asks for no seal number, so a single OK
        // dispatches it.
        clickInRow(0, R.id.txtOPT);
        app.click("txtOK");
        assertEquals("DISPATCHED", str(order("D20261217001"), "status"));
        // A dispatched order drops out of the none tab, leaving only 003.
        assertEquals(Arrays.asList("D20261217003"), listed());

        openDetail("D20261217003");
        app.click("txtOPT");
        // Order 003 asks for a seal number, so OK with the field empty only shows the toast asking
        // for it and leaves the status untreated.
        app.click("txtOK");
        assertEquals("請輸入封條號", toast());
        assertEquals("UNTREATED", str(order("D20261217003"), "status"));
        app.type("editBarNo", "SN-3301");
        app.click("txtOK");
        assertEquals("DISPATCHED", str(order("D20261217003"), "status"));
        // The typed seal number is stored on the order as sn_no along with the new status.
        assertEquals("SN-3301", str(order("D20261217003"), "sn_no"));
    }

    @Test
    public void callsTheDriverOrSaysThereIsNoPhone() {
        openDeliver();
        clickInRow(0, R.id.imgPhoneCall);
        // deviceRequest returns the intent the app started with ACTION_DIAL, so the number built
        // from row 0's driver phone can be read from its data.
        ShadowActivity.IntentForResult dial = app.deviceRequest(Intent.ACTION_DIAL);
        assertEquals("tel:0912345678", dial.intent.getDataString());

        clickInRow(1, R.id.imgPhoneCall);
        // Row 1's order has no phone, so the app shows the no-phone toast instead of dialing.
        assertEquals("查無電話號碼", toast());
    }

    @Test
    public void showsTheCarsLastFixOnTheMap() {
        openDeliver();
        clickInRow(0, R.id.txtCarNo);
        // HostMap.ready waits for the map opened by the car-number click and exposes its markers
        // and its last camera move.
        HostMap map = HostMap.ready(app);
        assertEquals(1, map.markers.size());
        assertEquals(new LatLng(25.047924, 121.517081), map.markers.get(0).getPosition());
        assertEquals("ABC-1234", map.markers.get(0).getTitle());
        // The camera string is matched only by prefix, so the zoom target's coordinates are pinned
        // but the zoom level is not; the message shows the string on failure.
        assertTrue(map.camera, map.camera.startsWith("newLatLngZoom[lat/lng: (25.047924,121.517081)"));
        // The label carries the car's last fix time after a fixed prefix, and the title shows the
        // order the car belongs to.
        assertEquals("最後定位時間：2026-12-17 08:15:00", text("txtTime"));
        assertEquals("D20261217001", text("txtTitle"));
    }
}
