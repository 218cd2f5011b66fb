/*
 * Tests for adding and editing an order from driver01's dispatch screen, its station and driver
 * pickers, its detail rows, failing a station or the whole order, and the hand-over QR code. Each
 * test acts through the app and then reads the server's orders table through order and detail, so
 * a pass shows that the change reached the server and not just the screen. The pickers are opened,
 * given time to attach their listeners with waitForListeners, then driven by clicking a list item
 * or by turning the number wheel with pick.
 */
package com.telneza.dlvmanager.deliver;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telneza.dlvmanager.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 5-9: adding and editing an order with its pickers, the order's detail, failing it, the hand-over code. */
public class DeliverOrderTest extends DeliverTestBase {

    @Test
    public void addsAnOrderThatThenOpensForEditing() throws Exception {
        openDeliver();
        // The table size before adding is the index the new order will take, so the added order is
        // read at that index below.
        int orders = server.table("orders").size();
        app.click("imgAdd");
        app.type("editDlvCustNo", "S99");
        app.type("editCarNo", "NEW-7788");
        app.click("txtSave");
        // The unknown station code S99 is refused with a toast and nothing is posted, so the table
        // keeps its size.
        assertEquals("查無此站點，請重新輸入", toast());
        assertEquals(orders, server.table("orders").size());

        app.click("imgDlvCust");
        // The station picker ignores item clicks until its listeners attach, about half a second
        // after it opens.
        waitForListeners();
        app.item("listView", 0);
        // Row 0 of the picker is station T10, which replaces the S99 typed earlier.
        assertEquals("T10", text("editDlvCustNo"));
        app.type("editCntrNo", "C778");
        app.click("imgOnedayArrive");
        // Saving now posts a new order with pickup S01, destination T10, the typed car and
        // container, one-day arrival marked Y and status UNTREATED.
        app.click("txtSave");
        JsonObject added = server.table("orders").get(orders).getAsJsonObject();
        assertEquals("S01 T10 NEW-7788 C778 Y UNTREATED", str(added, "pick_cust_no") + " " + str(added, "dlv_cust_no") + " "
                + str(added, "car_no") + " " + str(added, "cntr_no") + " " + str(added, "oneday_arrive") + " " + str(added, "status"));
        // After saving, the screen turns into the new order's editor: the fields keep their
        // values, the station name, status and starter are filled in, and save stays visible.
        assertEquals("NEW-7788", text("editCarNo"));
        assertEquals("林口轉運中心", text("txtDlvCustName"));
        assertEquals("未處理", text("txtDlvStatus"));
        assertEquals("王小明", text("txtDlvStartBy"));
        assertTrue(app.find("txtSave").isShown());
    }

    @Test
    public void stationPickerFiltersTheUpdatedStations() throws Exception {
        openDeliver();
        app.click("imgAdd");
        app.click("imgDlvCust");
        waitForListeners();
        JsonObject tainan = new JsonObject();
        tainan.addProperty("cust_no", "T20");
        tainan.addProperty("cname", "台南轉運中心");
        tainan.addProperty("cust_type", "TRANSFER");
        // The new station is added to the server's list after the picker has opened, so it can
        // only show up if the update button fetches the list again.
        server.db.getAsJsonObject("dlv_info").getAsJsonArray("station").add(tainan);
        app.click("txtUpdate");
        // The keyword narrows the refreshed list to that one new station.
        app.type("editKeyword", "台南");
        assertEquals(1, ((ListView) app.find("listView")).getAdapter().getCount());
        app.item("listView", 0);
        assertEquals("T20", text("editDlvCustNo"));
    }

    @Test
    public void editsAnOrderAndSendsItUnderSeal() throws Exception {
        openDeliver();
        openDetail("D20261217003");
        app.click("txtEdit");
        app.click("imgDriver");
        waitForListeners();
        // The driver list is refreshed before filtering; the keyword keeps the matching drivers,
        // and row 0's name fills the driver field.
        app.click("txtUpdate");
        app.type("editKeyword", "林");
        app.item("listView", 0);
        assertEquals("林志明", text("editDriver"));
        app.type("editDriverPhone", "0922333444");
        app.click("txtTemperate");
        // The first row of the temperature wheel is chosen; the saved order shows it as temperate
        // N with its description.
        pick(0);
        // Saving this order opens the seal prompt, so the number is typed and confirmed before the
        // order is sent.
        app.click("txtSave");
        app.type("editBarNo", "SN-9001");
        app.click("txtOK");

        JsonObject o = order("D20261217003");
        // The driver code D002 comes from the picked driver's row, not from typed text, and the
        // status becomes SEND once the seal is given.
        assertEquals("林志明 D002 0922333444 N 常溫 SN-9001 SEND", str(o, "driver") + " " + str(o, "driver_cd") + " " + str(o, "phone")
                + " " + str(o, "temperate") + " " + str(o, "temperate_desc") + " " + str(o, "sn_no") + " " + str(o, "status"));
        assertEquals("常溫", text("txtTemperate"));
    }

    @Test
    public void keepsTheStoredNightCarryOnOfATransferStation() throws Exception {
        // Every user row with account driver01 gets s_key T10, which sets up the case the test
        // name describes.
        for (JsonElement u : server.table("users")) {
            if (str(u.getAsJsonObject(), "account").equals("driver01")) u.getAsJsonObject().addProperty("s_key", "T10");
        }
        openDeliver();
        openDetail("D20261217006");
        app.click("txtEdit");
        // The edit form shows the order's stored Y as selected, and saving without touching it
        // keeps Y on the server.
        assertTrue(app.find("txtNightCarryOn_Y").isSelected());
        assertFalse(app.find("txtNightCarryOn_N").isSelected());
        app.click("txtSave");
        assertEquals("Y", str(order("D20261217006"), "nightcarryon"));
    }

    @Test
    public void showsTheStationsOfAnOrderWithTheirCountsAndButtons() {
        openDeliver();
        openDetail("D20261217004");
        // Order 004 has two stations: pickup S01 in row 0 and a final station in row 1.
        assertEquals(2, ((ListView) app.find("listView")).getAdapter().getCount());
        View pickup = row(0);
        // Row 0's text views are read in the order normal, low-temperature, pallet, abnormal and
        // re-abnormal cages.
        assertEquals("S01 5 1 2 1 2", rowText(pickup, R.id.txtStationCD) + " " + rowText(pickup, R.id.txtNormalCage) + " "
                + rowText(pickup, R.id.txtLowTempCage) + " " + rowText(pickup, R.id.txtPallet) + " "
                + rowText(pickup, R.id.txtUnNormalCage) + " " + rowText(pickup, R.id.txtReUnNormalCage));
        // The pickup row offers a QR code but no remove button, while the last row offers both.
        assertFalse(pickup.findViewById(R.id.imgRemove).isShown());
        assertTrue(pickup.findViewById(R.id.imgQRCode).isShown());
        View last = row(1);
        assertEquals("林口轉運中心", rowText(last, R.id.txtStationNM));
        assertTrue(last.findViewById(R.id.imgRemove).isShown() && last.findViewById(R.id.imgQRCode).isShown());
        assertTrue(app.find("txtFail").isShown() && app.find("txtNewStation").isShown());
        assertEquals("順達運輸", text("txtTruckCmp"));
    }

    @Test
    public void failsAStationOrTheWholeOrderOnceConfirmed() {
        openDeliver();
        openDetail("D20261217004");
        clickInRow(1, R.id.imgRemove);
        // Cancelling the confirm dialog leaves station T10 in the order's details.
        app.click("txtCancel");
        assertNotNull(detail("D20261217004", "T10"));
        clickInRow(1, R.id.imgRemove);
        app.click("txtOK");
        // Confirming removes T10 from the server's details, and the list shrinks to one row.
        assertNull(detail("D20261217004", "T10"));
        assertEquals(1, ((ListView) app.find("listView")).getAdapter().getCount());

        app.click("txtFail");
        app.click("txtOK");
        assertEquals("FAIL", str(order("D20261217004"), "status"));
        // Once the order has failed, the fail button's key is no longer among the texts on screen.
        assertFalse(app.texts().contains("#txtFail"));
    }

    @Test
    public void showsTheHandOverCodeOfAStation() throws Exception {
        openDeliver();
        openDetail("D20261217004");
        clickInRow(0, R.id.imgQRCode);
        // The bitmap of the QR view is read as ARGB pixels and decoded with ZXing's reader, so the
        // test checks what the code says rather than how it looks.
        Bitmap code = ((BitmapDrawable) ((ImageView) app.find("imgQRCode")).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The expected text includes the order number and the station code among its hyphen-joined
        // parts.
        assertEquals("1-D20261217004-S01-0.34d9944df1faa069f3a6818db3b0b640", text);
    }

    /**
     * Reads a text view of a row the caller already holds; unlike row, it does no scrolling.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
