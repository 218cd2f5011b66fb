package com.telneza.dlvmanager.deliver;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telneza.dlvmanager.AppTestBase;
import com.telneza.dlvmanager.adapter.DlvListAdapter;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** What the dispatch tests share: the dispatch list of driver01, rows of the list on top, the stand-in's orders. */
abstract class DeliverTestBase extends AppTestBase {

    /** driver01's dispatch list, the day's announcements closed. */
    void openDeliver() {
        login("driver01", "pass1234");
        app.click("close_imageview");
        app.click("派車作業");
    }

    /** Opens the detail of an order of the dispatch list. */
    void openDetail(String ordNo) {
        ListView list = (ListView) app.find("listView");
        DlvListAdapter adapter = (DlvListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemByIndex(i).getOrd_no().equals(ordNo)) {
                list.setSelection(i);
                app.settle();
                app.item("listView", i);
                return;
            }
        }
        throw new AssertionError(ordNo + " not listed");
    }

    /** The order numbers the dispatch list shows. */
    List<String> listed() {
        DlvListAdapter adapter = (DlvListAdapter) ((ListView) app.find("listView")).getAdapter();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) list.add(adapter.getItemByIndex(i).getOrd_no());
        return list;
    }

    /** Row n of the list on top, scrolled into view. */
    View row(int n) {
        ListView list = (ListView) app.find("listView");
        list.setSelection(n);
        app.settle();
        return list.getChildAt(n - list.getFirstVisiblePosition());
    }

    /** Clicks the view with this id in row n of the list on top. */
    void clickInRow(int n, int id) {
        row(n).findViewById(id).performClick();
        app.settle();
    }

    String text(String key) {
        return ((TextView) app.find(key)).getText().toString();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The pickers attach their listeners half a second after they open. */
    void waitForListeners() throws InterruptedException {
        Thread.sleep(700);
        app.settle();
    }

    /** Turns the wheel of the picker dialog to row n and confirms. */
    void pick(int n) throws Exception {
        View wheel = app.find("numberPicker");
        Method set = wheel.getClass().getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(wheel, n, true);
        app.click("txtComplete");
    }

    JsonObject order(String ordNo) {
        for (JsonElement e : server.table("orders")) {
            if (e.getAsJsonObject().get("ord_no").getAsString().equals(ordNo)) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject detail(String ordNo, String stationCd) {
        for (JsonElement e : order(ordNo).getAsJsonArray("details")) {
            if (e.getAsJsonObject().get("station_cd").getAsString().equals(stationCd)) return e.getAsJsonObject();
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
