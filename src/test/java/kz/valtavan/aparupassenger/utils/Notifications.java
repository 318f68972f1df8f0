package kz.valtavan.aparupassenger.utils;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kz.valtavan.aparupassenger.StandIn;

/**
 * What the notification tests share: the app's notifications as the system holds them, and a tap
 * on one. NotificationHelper is a process-wide singleton bound to the Application it was made in;
 * Robolectric makes a new Application for every test, so each test starts it afresh.
 */
public final class Notifications {
    private Notifications() {
    }

    /** Forgets the helper made in an earlier test's Application; the next getInstance() makes it anew. */
    public static void fresh() {
        try {
            Field instance = NotificationHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static NotificationManager manager() {
        return (NotificationManager) ApplicationProvider.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification shown under the id, failing when there is none. */
    public static Notification shown(int id) {
        Notification n = shadowOf(manager()).getNotification(id);
        assertNotNull("notification " + id + " is shown", n);
        return n;
    }

    public static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    public static String text(Notification n) {
        CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? "" : text.toString();
    }

    /**
     * Taps the notification: its intent is sent, and the screen it opens on top (the last of a
     * back stack) is returned.
     */
    public static Intent tap(Notification n) {
        Application app = ApplicationProvider.getApplicationContext();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        try {
            n.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        assertNotNull("the tap opens a screen", shadowOf(app).getNextStartedActivity());
        Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
        return opened[opened.length - 1];
    }

    /** Waits for the condition while the clock runs on (work posted with a delay gets done). */
    public static void await(String what, BooleanSupplier condition) {
        StandIn.await(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}
