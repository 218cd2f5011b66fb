package com.telneza.dlvmanager.start;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.telneza.dlvmanager.FragmentQRCodeScan;
import com.telneza.dlvmanager.MyFirebaseMessagingService;
import com.telneza.dlvmanager.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host (the device's activity manager) for the app under Robolectric: starts WelcomeActivity,
 * launches each activity the app starts and hands back its result, lets the main looper and the
 * app's worker threads run, and reads and drives what the screen shows. Used by the start command and
 * by the tests.
 */
public class AppDriver {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final ShadowActivity.IntentForResult request;

        Entry(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult request) {
            this.controller = controller;
            this.request = request;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    /** Intents the app sent outside itself (camera, dialer, ...): the device's part. */
    public final List<ShadowActivity.IntentForResult> deviceRequests = new ArrayList<>();
    private int toastsSeen;
    /** Rx tasks scheduled (Room's calls on the io threads and their hand-backs to the main thread) that have not yet run to their end. */
    private final AtomicInteger rxPending = new AtomicInteger();

    public AppDriver() {
        AtomicInteger pending = rxPending;
        RxJavaPlugins.setScheduleHandler(run -> {
            pending.incrementAndGet();
            return () -> {
                try {
                    run.run();
                } finally {
                    pending.decrementAndGet();
                }
            };
        });
    }

    public AppDriver start() {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone, used by a finger
        installProviders();
        stack.push(new Entry(Robolectric.buildActivity(WelcomeActivity.class).setup(), null));
        settle();
        return this;
    }

    /** Creates the content providers the manifest declares (Firebase's init provider among them), as the system would at app start. */
    @SuppressWarnings("unchecked")
    private void installProviders() {
        try {
            android.content.Context app = RuntimeEnvironment.getApplication();
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(p.name)).create(p);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.peek().controller.get();
    }

    /** Runs the main looper (with its clock) and waits for the worker threads and Rx tasks until the screen is still and no work is left. */
    public void settle() {
        String last = null;
        int still = 0;
        long end = System.currentTimeMillis() + 20000;
        while (still < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            draw();
            host();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            String now = texts();
            boolean working = appThreadsWorking() || rxPending.get() > 0 || mainLooperHasWorkDue();
            still = now.equals(last) && !working ? still + 1 : 0;
            last = now;
        }
    }

    /** Whether the main looper holds a message due now (a hand-back from a worker thread); a sync barrier and the display's frames (asynchronous) are no work. */
    private static boolean mainLooperHasWorkDue() {
        android.os.Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getTarget() != null && !m.isAsynchronous() && m.getWhen() <= SystemClock.uptimeMillis()) return true;
        }
        return false;
    }

    /** Draws a frame of the screen as the device would, which also runs scrolls in progress (a ViewPager's turn of page). */
    private void draw() {
        View decor = top().getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0)
            decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** Whether a thread other than this one is running the app's code (a worker thread of a server call). */
    private static boolean appThreadsWorking() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement f : t.getValue()) {
                if (f.getClassName().startsWith("com.telneza.dlvmanager.") && !f.getClassName().startsWith("com.telneza.dlvmanager.start.")) return true;
            }
        }
        return false;
    }

    private void host() {
        for (boolean changed = true; changed; ) {
            changed = false;
            Entry top = stack.peek();
            ShadowActivity.IntentForResult next = shadowOf(top.controller.get()).getNextStartedActivityForResult();
            if (next != null) {
                changed = true;
                Class<? extends Activity> cls = appActivity(next.intent);
                if (cls == null) {
                    deviceRequests.add(next);
                    System.out.println("[device] " + next.intent + " request " + next.requestCode);
                } else {
                    top.controller.pause();
                    if (top.controller.get().isFinishing()) { // it finished as it started the next one
                        stack.pop();
                        if (top.request != null && top.request.requestCode >= 0) {
                            ShadowActivity sa = shadowOf(top.controller.get());
                            shadowOf(stack.peek().controller.get()).receiveResult(top.request.intent, sa.getResultCode(), sa.getResultIntent());
                        }
                        top.controller.stop().destroy();
                    }
                    stack.push(new Entry(Robolectric.buildActivity(cls, next.intent).setup(), next));
                }
            } else if (top.controller.get().isFinishing() && stack.size() > 1) {
                changed = true;
                stack.pop();
                Activity done = top.controller.get();
                Entry below = stack.peek();
                if (top.request != null && top.request.requestCode >= 0) {
                    ShadowActivity sa = shadowOf(done);
                    shadowOf(below.controller.get()).receiveResult(top.request.intent, sa.getResultCode(), sa.getResultIntent());
                }
                top.controller.pause().stop().destroy();
                below.controller.resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> appActivity(Intent intent) {
        if (intent.getComponent() == null) return null;
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Hands the device's answer to an outside request back to the activity that asked. */
    public void answer(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        deviceRequests.remove(request);
        shadowOf(top()).receiveResult(request.intent, resultCode, data);
        settle();
    }

    /** The newest outside request with this action, or null. */
    public ShadowActivity.IntentForResult deviceRequest(String action) {
        for (int i = deviceRequests.size() - 1; i >= 0; i--) {
            if (action.equals(deviceRequests.get(i).intent.getAction())) return deviceRequests.get(i);
        }
        return null;
    }

    /** The user allows every permission the app asked for. */
    public void allowPermissions() {
        ShadowActivity.IntentForResult r;
        while ((r = deviceRequest("android.content.pm.action.REQUEST_PERMISSIONS")) != null) {
            deviceRequests.remove(r);
            String[] names = r.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            int[] granted = new int[names.length];
            top().onRequestPermissionsResult(r.requestCode, names, granted);
        }
        settle();
    }

    /** An image file as a camera or gallery would make it. */
    public static void writeImage(java.io.OutputStream out, int color) throws java.io.IOException {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The camera takes a picture into the place the app asked for and answers RESULT_OK. */
    public void takePhoto(int color) throws java.io.IOException {
        ShadowActivity.IntentForResult r = deviceRequest(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        if (r == null) throw new IllegalStateException("the app asked for no photo");
        android.net.Uri out = r.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try {
            writeImage(RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out), color);
        } catch (RuntimeException e) { // JDK 17 denies Robolectric the descriptor's field on close; the image is written by then
        }
        answer(r, Activity.RESULT_OK, new Intent());
    }

    /** Puts an image file into the device's Pictures folder, where a gallery finds it. */
    public static java.io.File addPicture(String name, int color) throws java.io.IOException {
        java.io.File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        java.io.File f = new java.io.File(dir, name);
        writeImage(new java.io.FileOutputStream(f), color);
        return f;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && !gone(d)) roots.add(d.getWindow().getDecorView());
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) roots.add(popup.getContentView().getRootView());
        return roots;
    }

    /** The windows of an activity that is gone are gone with it. */
    private static boolean gone(Dialog d) {
        return owner(d) != null && owner(d).isDestroyed();
    }

    /** A dialog of the top activity: made on it, or shown on its window (with its token). */
    private boolean ofTop(Dialog d) {
        android.os.IBinder token = top().getWindow().getAttributes().token;
        return owner(d) == top() || token != null && d.getWindow().getAttributes().token == token;
    }

    private static Activity owner(Dialog d) {
        android.content.Context c = d.getContext();
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** What the screen shows: one line a visible view that has text, an id or a state. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        for (View root : roots()) {
            sb.append("--- ").append(root == top().getWindow().getDecorView() ? top().getClass().getSimpleName() : "dialog").append('\n');
            dump(root, sb);
        }
        return sb.toString();
    }

    public String screen() {
        StringBuilder sb = new StringBuilder(texts());
        if (ShadowToast.shownToastCount() > toastsSeen) {
            sb.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toastsSeen = ShadowToast.shownToastCount();
        return sb.toString();
    }

    /** A page of a ViewPager other than its current one (pages lie side by side, one pager width apart). */
    private static boolean offPage(View v) {
        if (!(v.getParent() instanceof ViewPager) || ((ViewPager.LayoutParams) v.getLayoutParams()).isDecor) return false;
        ViewPager pager = (ViewPager) v.getParent();
        return v.getLeft() / Math.max(1, pager.getWidth() + pager.getPageMargin()) != pager.getCurrentItem();
    }

    private void dump(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        String id = idName(v);
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            String state = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
            if (t.length() > 0 || hint != null || id != null) {
                sb.append(id == null ? "" : "#" + id + " ").append(state).append(t.length() > 0 ? t : hint == null ? "" : "(" + hint + ")").append('\n');
            }
        } else if (v instanceof ImageView && id != null) {
            sb.append("#").append(id).append(" (image)\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb);
        }
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() < 0x7f000000) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The visible view with this id name, or else with this text (or a path ending in this file name); the topmost window first. Waits a while for a slow screen. */
    public View find(String key) {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; settle()) {
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View v = find(roots.get(i), key);
                if (v != null) return v;
            }
        }
        throw new IllegalArgumentException("no view " + key + " on screen:\n" + texts());
    }

    private View find(View v, String key) {
        if (!v.isShown() || offPage(v)) return null;
        if (key.equals(idName(v)) || (v instanceof TextView && (key.contentEquals(((TextView) v).getText())
                || ((TextView) v).getText().toString().endsWith(java.io.File.separator + key)))) return v; // a file shown by its path: its name
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View f = find(g.getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    public void click(String key) {
        View v = find(key);
        while (!v.isClickable() && v.getParent() instanceof View && !(v instanceof AdapterView)) {
            View p = (View) v.getParent();
            if (p instanceof AdapterView) break;
            v = p;
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        settle();
    }

    /** Types TEXT into the field KEY, which the touch on it gives focus first. */
    public void type(String key, String text) {
        TextView v = (TextView) find(key);
        v.requestFocus();
        v.setText(text);
        settle();
    }

    /** Clicks the row at this position of a RecyclerView or list (a row with no action of its own: its first clickable view). */
    public void item(String listKey, int position) {
        View v = find(listKey);
        if (v instanceof AutoCompleteTextView) { // a row of its drop-down list
            ((AutoCompleteTextView) v).showDropDown();
            settle();
            v = ((ListPopupWindow) ReflectionHelpers.getField(v, "mPopup")).getListView();
        }
        if (v instanceof RecyclerView) {
            View row = row(v, position);
            if (!row.performClick()) firstClickable(row).performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v;
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        settle();
    }

    /** Touches the view KEY in row N of a list as a finger does: its touch listener runs, then its click. */
    public void tap(String listKey, int position, String key) {
        View v = find(row(find(listKey), position), key);
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    private static View firstClickable(View v) {
        if (v.isClickable()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = firstClickable(((ViewGroup) v).getChildAt(i));
            if (c != null) return c;
        }
        return null;
    }

    /** A long press on the view KEY. */
    public void longPress(String key) {
        find(key).performLongClick();
        settle();
    }

    /** A long press on row N of the list LIST. */
    public void longPress(String listKey, int position) {
        row(find(listKey), position).performLongClick();
        settle();
    }

    /** Row N of a RecyclerView or list, scrolled into view first. */
    private View row(View list, int position) {
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).scrollToPosition(position);
            settle();
            return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
        }
        AdapterView<?> rows = (AdapterView<?>) list;
        rows.setSelection(position);
        settle();
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    /** The back key goes to the window in front: the newest shown dialog of the top activity, else the activity. */
    public void back() {
        Dialog front = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && ofTop(d)) front = d;
        }
        if (front == null) {
            top().onBackPressed();
        } else {
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** The camera reads a code: the scanner hands its Result to the shown FragmentQRCodeScan. */
    public void scan(String text) {
        FragmentManager fm = ((FragmentActivity) top()).getSupportFragmentManager();
        ((FragmentQRCodeScan) fm.findFragmentByTag(FragmentQRCodeScan.class.getName())).handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        settle();
    }

    /** The device gets a location fix, reported to the listeners of the GPS and network providers. */
    public void gps(double lat, double lng) {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) top().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        settle();
    }

    /** Firebase hands a push message with a notification payload to the app's messaging service. */
    public void push(String title, String body) {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", body);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        settle();
    }

    /** The user taps the newest system notification: its intent reaches the app as the system delivers it. */
    public void tapNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        Intent intent = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
        nm.cancelAll(); // auto-cancel
        Entry target = null;
        for (Entry e : stack) {
            if (e.controller.get().getClass() == appActivity(intent) && !e.controller.get().isFinishing()) target = e;
        }
        if (target == null) {
            stack.peek().controller.pause();
            stack.push(new Entry(Robolectric.buildActivity(appActivity(intent), intent).setup(), null));
        } else {
            boolean covered = stack.peek() != target; // CLEAR_TOP: the activities above it end
            while (stack.peek() != target) stack.pop().controller.pause().stop().destroy();
            target.controller.newIntent(intent); // SINGLE_TOP
            if (covered) target.controller.resume();
        }
        settle();
    }

    /** The user draws a stroke across the view (a signature on a pad). */
    public void sign(String key) {
        View v = find(key);
        long t = SystemClock.uptimeMillis();
        float w = v.getWidth(), h = v.getHeight();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, h * 0.5f, 0));
        for (int i = 1; i < 8; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, w * (0.1f + i * 0.1f), h * (i % 2 == 0 ? 0.3f : 0.7f), 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, w * 0.8f, h * 0.5f, 0));
        settle();
    }

    /** The user pulls the view down with a finger (pull to refresh). */
    public void pull(String key) {
        View v = find(key);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, 10, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, v.getWidth() / 2f, 10 + i * 60, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, v.getWidth() / 2f, 610, 0));
        settle();
        // No frames are drawn here, so the end of the spinner's animation is reported as a drawn frame would.
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ReflectionHelpers.callInstanceMethod(View.class, ((ViewGroup) v).getChildAt(i), "onAnimationEnd");
        }
        settle();
    }
}
