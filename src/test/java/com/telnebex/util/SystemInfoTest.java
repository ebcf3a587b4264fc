/*
 * Checks SystemInfo.Restart's return codes and the alarm it sets to relaunch the game. On success
 * it schedules an RTC alarm whose PendingIntent starts the launcher activity with
 * FLAG_ACTIVITY_CLEAR_TOP, then tries to exit.
 */
package com.telnebex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.telnebex.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {
    @Test
    public void restartSchedulesTheLaunchIntentThenExits() {
        Activity activity = Device.startGame();
        // Allows everything except exit. checkExit throws, so System.exit raises a
        // SecurityException instead of ending the JVM that runs the tests.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        int result;
        try {
            result = SystemInfo.Restart(activity);
        } finally {
            // Removed in finally so that later tests run without it even if Restart throws.
            System.setSecurityManager(null);
        }

        // Even though the exit was blocked, Restart is expected to return 4.
        assertEquals(4, result);
        ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        ShadowPendingIntent launch = shadowOf(alarm.operation);
        assertTrue(launch.isActivityIntent());
        assertEquals(activity.getComponentName(), launch.getSavedIntent().getComponent());
        assertTrue((launch.getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void restartNeedsAnActivityAndALaunchIntent() {
        // A null activity gives 1.
        assertEquals(1, SystemInfo.Restart(null));
        // This activity was never registered as the launcher, so it has no launch intent and gives
        // 3.
        assertEquals(3, SystemInfo.Restart(Robolectric.buildActivity(Activity.class).get()));
    }
}
