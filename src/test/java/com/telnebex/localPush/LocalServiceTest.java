/*
 * Checks LocalService's two duties. startService starts the service only when ActivityManager does
 * not list it as running. Creating the service schedules an alarm again for every entry in
 * LocalPush.TABLE that can be read.
 */
package com.telnebex.localPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startsOnlyWhenNotRunning() {
        LocalService.startService(app);
        // With no running services recorded, the call starts LocalService.
        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocalService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Once ActivityManager lists LocalService as running, a second call starts nothing.
        LocalService.startService(app);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void createSetsEveryStoredAlarmAgain() {
        long past = System.currentTimeMillis() - 700;
        long future = System.currentTimeMillis() + 60000;
        // Entries are written as PushData.toString(), the form LocalService reads back; entry 3 is
        // not valid JSON.
        LocalPush.TABLE.SetString(app, "1", new LocalPush.PushData(1, "t", "repeating", "m", past, 300).toString());
        LocalPush.TABLE.SetString(app, "2", new LocalPush.PushData(2, "t", "once", "m", future, 0).toString());
        LocalPush.TABLE.SetString(app, "3", "{broken");

        Robolectric.buildService(LocalService.class).create();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only the two readable entries get alarms; the broken entry is skipped but kept in the
        // table.
        assertEquals(2, alarms.getScheduledAlarms().size());
        ScheduledAlarm repeating = alarms.getNextScheduledAlarm();
        assertEquals("localPush:1", shadowOf(repeating.operation).getSavedIntent().getAction());
        // The first trigger was 700 ms ago and the interval is 300 ms. past+300 and past+600 have
        // already passed, so the next trigger is past+900, 200 ms from now.
        assertEquals(past + 900, repeating.triggerAtTime);
        assertEquals(300, repeating.interval);
        assertEquals(future, alarms.getNextScheduledAlarm().triggerAtTime);
        assertTrue(LocalPush.TABLE.ContainsKey(app, "3"));
    }
}
