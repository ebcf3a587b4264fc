/*
 * Checks the push life cycle across LocalPush, its alarms and LocalAlertReceiver, watching
 * Robolectric's alarm and notification managers. Create and CancelAll are given no Context, so
 * every test first starts the game through Device, which sets UnityPlayer.currentActivity. Each
 * alarm's action is "localPush:" plus the push key. The receiver looks that key up in
 * LocalPush.TABLE, where each entry is JSON with pid and interval fields.
 */
package com.telnebex.localPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telnebex.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    /**
     * Set fresh by startGame before each test; the two shadows hold what the code under test
     * scheduled and posted.
     */
    private Activity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void startGame() {
        activity = Device.startGame();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void createStoresThePushAndSetsItsAlarm() throws Exception {
        long time = System.currentTimeMillis() + 60000;
        // Both pushes share one trigger time: a one-shot with interval 0, and a daily push with
        // interval 86400000 ms.
        LocalPush.Create("ticker", "title", "msg", time, 0);
        LocalPush.Create("ticker", "daily", "again", time, 86400000);

        String[] keys = LocalPush.TABLE.GetAllKey(activity);
        assertEquals(2, keys.length);
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Stripping the "localPush:" prefix from the action gives the table key, and the
            // stored entry's pid must equal that key.
            String key = intent.getAction().substring("localPush:".length());
            JSONObject json = new JSONObject(LocalPush.TABLE.GetString(activity, key));
            assertEquals(key, json.getString("pid"));
            assertEquals(LocalAlertReceiver.class.getName(), intent.getComponent().getClassName());
            assertEquals(time, alarm.triggerAtTime);
            // Each alarm repeats at the interval stored in its entry, which is 0 for the one-shot.
            assertEquals(json.getLong("interval"), alarm.interval);
        }
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test(expected = Exception.class)
    public void createRefusesANullText() throws Exception {
        // A null title must make Create throw; any Exception subclass passes.
        LocalPush.Create("ticker", null, "msg", System.currentTimeMillis(), 0);
    }

    @Test
    public void firedAlarmShowsThePush() throws Exception {
        LocalPush.Create("ticker", "title", "msg", System.currentTimeMillis() + 60000, 0);
        fire(alarms.peekNextScheduledAlarm());

        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("msg", shown.extras.getString(Notification.EXTRA_TEXT));
        // The content intent must carry exactly these three flags, compared as one int.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                shadowOf(shown.contentIntent).getSavedIntent().getFlags());
        // A fired one-shot push is expected to drop its table entry and leave no alarm behind.
        assertEquals(0, LocalPush.TABLE.GetAllKey(activity).length);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void firedRepeatingAlarmKeepsThePush() throws Exception {
        LocalPush.Create("ticker", "title", "msg", System.currentTimeMillis() + 60000, 60000);
        // With a 60000 ms interval, firing shows one notification but keeps both the entry and its
        // alarm.
        fire(alarms.peekNextScheduledAlarm());

        assertEquals(1, notifications.size());
        assertEquals(1, LocalPush.TABLE.GetAllKey(activity).length);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void otherOrMissingOrBrokenEntriesShowNothing() {
        // Key 7 holds text that is not valid JSON.
        LocalPush.TABLE.SetString(activity, "7", "{broken");
        LocalAlertReceiver receiver = new LocalAlertReceiver();
        // The three intents try a foreign prefix, a key with no entry, and the broken entry.
        receiver.onReceive(activity, new Intent("otherPush:7"));
        receiver.onReceive(activity, new Intent("localPush:8"));
        receiver.onReceive(activity, new Intent("localPush:7"));

        assertEquals(0, notifications.size());
        // None of them may show a notification, and the broken entry is kept, not removed.
        assertTrue(LocalPush.TABLE.ContainsKey(activity, "7"));
    }

    @Test
    public void cancelAllRemovesEveryPush() throws Exception {
        LocalPush.Create("ticker", "title", "msg", System.currentTimeMillis() + 60000, 0);
        LocalPush.Create("ticker", "title", "msg", System.currentTimeMillis() + 60000, 60000);
        // Firing one alarm first leaves a notification showing, so CancelAll is checked against
        // alarms, entries and shown notifications alike.
        fire(alarms.peekNextScheduledAlarm());

        LocalPush.CancelAll();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, LocalPush.TABLE.GetAllKey(activity).length);
        assertEquals(0, notifications.size());
    }

    /** Android delivers the alarm's broadcast to LocalAlertReceiver. */
    private static void fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        // Sending only queues the broadcast on the main looper; idling runs the receiver before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
