/*
 * Pushes a message after login and checks the notification posted through the NotificationManager
 * shadow, including its title, text and immutable content intent. It also checks that the history
 * fragment opens on the push, closes with back, and opens again when the notification is tapped.
 */
package com.telneza.dlvmanager.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.telneza.dlvmanager.AppTestBase;
import com.telneza.dlvmanager.FragmentNotify;
import com.telneza.dlvmanager.MainActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageTest extends AppTestBase {

    /** A push message posts a notification and shows the history; tapping the notification shows it again. */
    @Test
    public void pushPostsANotificationThatOpensTheHistory() {
        login("driver01", "pass1234");
        // The notices are closed first so that the history fragment is what the push opens.
        closeNotices();
        app.push("派車通知", "單號 D20261217001 已派車");
        assertNotNull(notifyShown());
        List<Notification> posted = shadowOf((NotificationManager) app.top().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is posted for one push.
        assertEquals(1, posted.size());
        assertEquals("派車通知", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("單號 D20261217001 已派車", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // targetSdk 31+ refuses a PendingIntent without a mutability flag (Robolectric doesn't)
        assertTrue(shadowOf(posted.get(0).contentIntent).isImmutable());

        // Back removes the history fragment, so the tap at 614 must add it again.
        app.back();
        assertNull(notifyShown());
        app.tapNotification();
        assertNotNull(notifyShown());
    }

    /**
     * The fragment is looked up by its class name as tag; null means it isn't shown.
     */
    private Object notifyShown() {
        return ((MainActivity) app.top()).getSupportFragmentManager().findFragmentByTag(FragmentNotify.class.getName());
    }
}
