/*
 * Checks ToolSet's helpers for the log file, for notifications by id and for alerts by action.
 * Each test runs on an activity that Device.startGame sets up as the launcher. JUnit builds a new
 * instance for each test, so the field initializer gives every test its own activity.
 */
package com.telnebex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.telnebex.Device;
import com.telnebex.localPush.LocalAlertReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ToolSetTest {
    private final Activity activity = Device.startGame();

    @Test
    public void logFileAppends() throws Exception {
        // The Throwable is never thrown; LogFile only writes its stack trace.
        Throwable error = new IllegalStateException("not written");
        ToolSet.LogFile(activity, "first\n");
        ToolSet.LogFile(activity, "second\n");
        ToolSet.LogFile(activity, error);

        File log = new File(ToolSet.GetRootPath(activity), "app.log.txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The first stack frame must follow the two messages directly.
        assertTrue(text.startsWith("first\nsecond\n" + error.getStackTrace()[0] + "\n"));
        // One line per frame, so the count is 2 plus the number of frames.
        assertEquals(2 + error.getStackTrace().length, text.split("\n").length);
    }

    @Test
    public void notificationsAreReplacedAndCancelledById() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        ToolSet.CreateNotification(activity, 1, "ticker", "old", "text");
        // Reusing id 1 replaces the first notification, so the three calls leave two.
        ToolSet.CreateNotification(activity, 1, "ticker", "new", "text");
        ToolSet.CreateNotification(activity, 2, "ticker", "other", "text");
        assertEquals(2, notifications.size());
        assertEquals("new", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));

        ToolSet.CancelNotification(activity, 1);
        // Cancelling id 1 leaves only id 2.
        assertEquals("other", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        ToolSet.CancelAllNotification(activity);
        assertEquals(0, notifications.size());
    }

    @Test
    public void alertsAreCancelledByAction() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ToolSet.CreateAlert(activity, "kept", 1000, 0, LocalAlertReceiver.class);
        ToolSet.CreateAlert(activity, "cancelled", 2000, 500, LocalAlertReceiver.class);
        // Alerts are told apart by action, so cancelling "cancelled" with the same receiver class
        // removes only that alarm.
        ToolSet.CancelAlert(activity, "cancelled", LocalAlertReceiver.class);

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("kept", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getAction());
    }
}
