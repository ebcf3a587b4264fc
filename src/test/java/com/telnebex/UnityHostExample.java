/*
 * Walks through the plug-in in the order a game would use it, printing each step. It starts the
 * launcher activity, starts LocalService and creates it by hand, and stores a setting. It then
 * schedules a one-shot and an hourly push, fires their alarms, and cancels all pushes. Last, it
 * converts PCM to AMR, plays a voice file to its end and appends to the log file. All steps share
 * one activity and the main looper, which the test idles so that posted work runs.
 */
package com.telnebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telnebex.localPush.LocalPush;
import com.telnebex.localPush.LocalService;
import com.telnebex.util.ToolSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the game's part, as its C# scripts would, with Robolectric as the Android host:
 * mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void playTheGame() throws Exception {
        Activity activity = Device.startGame();
        System.out.println("1. game started: " + activity.getComponentName());

        // Under Robolectric, startService only records the intent; building the service from that
        // recorded intent runs its onCreate.
        LocalService.startService(activity);
        Intent started = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(LocalService.class, started).create();
        System.out.println("2. service started: " + started.getComponent().getClassName());

        Persistence settings = new Persistence("settings");
        settings.SetString(activity, "player", "telnebex");
        System.out.println("3. stored player = " + settings.GetString(activity, "player"));

        // Both pushes fire one minute (60000 ms) from now; the second repeats every 3600000 ms,
        // one hour.
        long time = System.currentTimeMillis() + 60000;
        LocalPush.Create("ticker", "Once", "a one-shot push", time, 0);
        LocalPush.Create("ticker", "Hourly", "a repeating push", time, 3600000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Robolectric does not fire alarms by itself, so each PendingIntent is sent directly and
        // the looper is then idled to deliver the broadcasts.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        for (Notification shown : notifications.getAllNotifications())
            System.out.println("4. shown: " + shown.extras.getString(Notification.EXTRA_TITLE) + " - " + shown.extras.getString(Notification.EXTRA_TEXT));
        // The one-shot push is expected to be gone after firing, while the hourly one stays, as
        // LocalPushTest checks.
        System.out.println("4. pushes left: " + Arrays.toString(LocalPush.TABLE.GetAllKey(activity)));
        LocalPush.CancelAll();
        // LocalPushTest expects all three counts to be zero after CancelAll.
        System.out.println("4. after CancelAll: pushes " + LocalPush.TABLE.GetAllKey(activity).length
                + ", alarms " + alarms.getScheduledAlarms().size()
                + ", notifications " + notifications.size());

        Device.addAmrEncoder();
        // With the pass-through encoder, four samples give the 6-byte header plus 8 bytes, 14 in
        // all.
        byte[] amr = Speech.ConvertPcm2Amr(new short[]{1, 2, 0x1234, -1}, 0, 4);
        StringBuilder head = new StringBuilder();
        // Math.min keeps the hex dump to the first 12 bytes even if the result is shorter.
        for (int i = 0; i < Math.min(amr.length, 12); ++i)
            head.append(String.format("%02x ", amr[i]));
        System.out.println("5. AMR: " + amr.length + " bytes: " + head);

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is set before StartPlay, so the player Speech creates is captured at index
        // 0.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Device.addVoiceFile("/voice/hello.amr", 2000);
        Speech.StartPlay("/voice/hello.amr");
        System.out.println("6. player: " + players.get(0).getState());
        // Idling for the file's 2000 ms lets playback complete, so the next print shows the state
        // after completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        System.out.println("6. player after 2 s: " + players.get(0).getState());

        ToolSet.LogFile(activity, "game over\n");
        // LogFile writes app.log.txt under GetRootPath, which is the file read back here.
        File log = new File(ToolSet.GetRootPath(activity), "app.log.txt");
        System.out.print("7. " + log + ":\n" + new String(Files.readAllBytes(log.toPath()), "UTF-8"));
    }
}
