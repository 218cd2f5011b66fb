/*
 * Tests of the repair-order screen, reached as clerk02 from its home tile, with rows identified by
 * the order number text of each row view. One test applies for a repair, follows the order to the
 * process tab, then opens a refused order to read its reason. The other adds a repair order, whose
 * save is refused until an operation date is picked.
 */
package com.telneza.dlvmanager.deliver;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telneza.dlvmanager.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: repair orders from their home tile. */
public class DeliverRepairTest extends DeliverTestBase {

    @Test
    public void appliesForARepairOrReadsWhyItWasRefused() {
        login("clerk02", "pass5678");
        app.click("補單作業");
        // The default tab lists the one order that has not been applied for.
        assertEquals(Arrays.asList("D20261215007"), repairRows());
        clickInRow(0, R.id.txtOPT);
        app.type("editRemark", "當日系統維護，補建派車單。");
        // Confirming with a remark sets repair_status to process and stores the remark, so the
        // order leaves this tab and appears under the process tab next to an order already there.
        app.click("txtOK");
        JsonObject applied = order("D20261215007");
        assertEquals("process 當日系統維護，補建派車單。", str(applied, "repair_status") + " " + str(applied, "repair_remark"));
        assertEquals(new ArrayList<String>(), repairRows());
        app.click("txtTypeProcess");
        assertEquals(Arrays.asList("D20261215007", "D20261213009"), repairRows());

        app.click("txtTypeFail");
        // The first row of the fail tab opens its refusal, showing the reason and, at the end of
        // the man line, who refused it.
        clickInRow(0, R.id.txtOPT);
        assertEquals("作業日期與出車紀錄不符，請確認後重新申請。", text("txtContentFail"));
        assertTrue(text("txtMan").endsWith("陳主任"));
    }

    @Test
    public void addsARepairOrderWithItsOperationDate() {
        login("clerk02", "pass5678");
        app.click("補單作業");
        int orders = server.table("orders").size();
        app.click("imgAdd");
        app.type("editDlvCustNo", "T10");
        app.type("editCarNo", "REP-0001");
        app.click("txtSave");
        // Saving without a date is refused with a toast asking for one.
        assertEquals("請選擇作業日期", toast());
        app.click("txtOptDate");
        // Confirming the date picker without turning it keeps its default, so the shown date is
        // read back and compared with the posted departure_date instead of being fixed in the
        // test.
        app.click("txtComplete");
        String date = text("txtOptDate");
        app.click("txtSave");

        JsonObject added = server.table("orders").get(orders).getAsJsonObject();
        // The new repair order starts with repair_status N, pickup S02 and the typed station and
        // car.
        assertEquals("N S02 T10 REP-0001 " + date, str(added, "repair_status") + " " + str(added, "pick_cust_no") + " "
                + str(added, "dlv_cust_no") + " " + str(added, "car_no") + " " + str(added, "departure_date"));
        assertEquals(date, text("txtOptDate"));
        assertEquals("REP-0001", text("editCarNo"));
    }

    /**
     * Collects each row's order number through row, which scrolls, so rows off screen are included
     * as well.
     */
    private List<String> repairRows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ListView) app.find("listView")).getAdapter().getCount(); i++) {
            rows.add(((TextView) row(i).findViewById(R.id.txtOrdNo)).getText().toString());
        }
        return rows;
    }
}
