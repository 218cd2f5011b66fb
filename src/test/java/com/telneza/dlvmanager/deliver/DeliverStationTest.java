/*
 * Tests of a station's screen within a dispatch order: cage counts per area, the seal prompt of a
 * sealed order, and the error report with photos or with a failed network call. The cage rows sit
 * in a RecyclerView that reuses the key listView, so cage scrolls to a position and settles before
 * reading its view holder. cageCount sets the text directly and then settles, so the screen can
 * update its totals. Results are checked in the server's order details and again on the order's
 * station row once the screen closes.
 */
package com.telneza.dlvmanager.deliver;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.start.AppDriver;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 10 and 11: a station's cage counts (and its seal number) and its error report with photos. */
public class DeliverStationTest extends DeliverTestBase {

    @Test
    public void recordsTheCageCountsOfAStation() {
        openDeliver();
        openDetail("D20261217004");
        // Row 0 of order 004 is station S01, which opens with a stored memo and three normal cages
        // in its first area.
        app.item("listView", 0);
        assertEquals("第二籠輪子鬆動", text("editMemo"));
        assertEquals("一區 3", cageText(0, R.id.txtName) + " " + cageText(0, R.id.editNormalCage));
        // Area 0 goes from 3 to 4 normal cages, and area 2 gets one low-temperature cage.
        cageCount(0, R.id.editNormalCage, "4");
        cageCount(2, R.id.editLowTempCage, "1");
        app.type("editMemo", "一區多一籠");
        app.click("txtEdit");

        JsonObject row = detail("D20261217004", "S01");
        // The station's normal total becomes 6, the 5 shown on the detail row before plus the one
        // cage added in area 0; the memo is saved as the remark.
        assertEquals("6 1 1 2 一區多一籠", str(row, "normalcage") + " " + str(row, "un_normalcage") + " " + str(row, "un_lowtempcage")
                + " " + str(row, "re_un_normalcage") + " " + str(row, "remark"));
        assertEquals(4, row.getAsJsonArray("areas").get(0).getAsJsonObject().get("normalcage").getAsInt());
        // Back on the order, row 0 shows the new total and one abnormal low-temperature cage.
        assertEquals("6 1", rowText(0, R.id.txtNormalCage) + " " + rowText(0, R.id.txtUnLowTempCage));
    }

    @Test
    public void asksTheSealNumberOfASealedOrdersStation() {
        openDeliver();
        openDetail("D20261217003");
        app.item("listView", 0);
        app.click("txtEdit");
        // Saving with normal cages, low-temperature cages and pallets all at zero is refused with
        // a toast.
        assertEquals("籠車、低溫籠車及棧板數量不可全部為 0", toast());
        cageCount(0, R.id.editNormalCage, "2");
        app.click("txtEdit");
        app.click("txtOK");
        // This order needs a seal number, so OK on an empty field only shows the toast.
        assertEquals("請輸入封條號", toast());
        app.type("editBarNo", "SN-3101");
        app.click("txtOK");

        JsonObject row = detail("D20261217003", "S01");
        assertEquals("SN-3101 2", str(row, "sn_no") + " " + str(row, "normalcage"));
    }

    @Test
    public void reportsAStationErrorWithPhotos() throws Exception {
        openDeliver();
        openDetail("D20261217004");
        app.item("listView", 0);
        app.click("txtErrorReport");
        app.click("txtErrorKind");
        // The second row of the error kind wheel, stored as E02.
        pick(1);
        app.type("editContent", "少一籠低溫籠");
        // Photo slot 0 takes a camera shot of the given colour.
        app.item("recyclerView", 0);
        app.click("txtCamera");
        app.takePhoto(0xFF3366CC);
        // A picture is placed in the device gallery so the album picker can list it by its path.
        File picture = AppDriver.addPicture("delivery1.jpg", 0xFF33AA66);
        app.item("recyclerView", 1);
        app.click("txtAlbum");
        app.click(picture.getPath());
        app.click("確定");
        app.click("txtSave");

        JsonObject row = detail("D20261217004", "S01");
        assertEquals("E02 數量短少 少一籠低溫籠", str(row, "error_cd") + " " + str(row, "error_nm") + " " + str(row, "error_remark"));
        JsonArray photos = row.getAsJsonArray("photos");
        // Both photos are uploaded; the first one's url is then fetched to check that the file has
        // content.
        assertEquals(2, photos.size());
        try (InputStream in = new URL(str(photos.get(0).getAsJsonObject(), "url")).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }

        app.click("txtErrorReport");
        assertEquals("數量短少", text("txtErrorKind"));
        RecyclerView grid = (RecyclerView) app.find("recyclerView");
        // Reopening shows the stored kind, and the photo grid holds three items.
        assertEquals(3, grid.getAdapter().getItemCount());
        // A long press on the first photo asks to delete it; OK and then save leave one photo on
        // the server.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        app.settle();
        app.click("txtOK");
        app.click("txtSave");
        assertEquals(1, detail("D20261217004", "S01").getAsJsonArray("photos").size());
    }

    @Test
    public void errorReportTellsOfANetworkFailure() {
        openDeliver();
        openDetail("D20261217004");
        app.item("listView", 0);
        // getErrorData now throws, so opening the report fails, and the app shows the network
        // toast and stays on the station screen.
        server.secured("getErrorData", c -> {
            throw new java.io.IOException("連線中斷");
        });
        app.click("txtErrorReport");
        assertEquals("網路連線異常，請稍後再試", toast());
        assertTrue(app.find("txtErrorReport").isShown());
    }

    /**
     * Scrolls first, because findViewHolderForAdapterPosition gives no holder for a row that has
     * not been laid out.
     */
    private View cage(int n) {
        RecyclerView list = (RecyclerView) app.find("listView");
        list.scrollToPosition(n);
        app.settle();
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    private String cageText(int n, int id) {
        return ((TextView) cage(n).findViewById(id)).getText().toString();
    }

    private void cageCount(int n, int id, String count) {
        ((TextView) cage(n).findViewById(id)).setText(count);
        app.settle();
    }

    private String rowText(int n, int id) {
        return ((TextView) row(n).findViewById(id)).getText().toString();
    }
}
