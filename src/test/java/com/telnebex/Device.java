package com.telnebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

/**
 * What a device and the game give the plug-in, for the tests and the example; Robolectric plays
 * the rest of Android.
 */
public class Device {
    /**
     * Stands in for the game's player activity: the package's launcher, as the game's manifest
     * makes it, and UnityPlayer.currentActivity, as Unity's player sets it.
     */
    public static Activity startGame() {
        // setup() takes the activity through create, start and resume, as a launched game would
        // be.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName name = activity.getComponentName();
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // Registering the activity under a MAIN and LAUNCHER filter gives the package a launch
        // intent. SystemInfo.Restart returns 3 for an activity without one.
        packageManager.addActivityIfNotPresent(name);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(name, launcher);
        // LocalPush.Create takes no Context, so tests call this before creating pushes.
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    /**
     * Stands in for the device's AMR-NB encoder, which Robolectric lacks: a plain codec that passes
     * the 16-bit PCM through.
     */
    public static void addAmrEncoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AMR_NB);
        // Listing the codec lets a lookup by the AMR-NB MIME type find an encoder; addEncoder
        // below gives it its behaviour.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("amrnb.passthrough").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true).build())
                .build());
        // Input and output buffers are 1024 bytes each. Output bytes equal input bytes, so sample
        // 0x1234 comes out as 34 12.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB,
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
    }

    /** Stands in for a voice file on the device, which the player knows as lasting duration ms. */
    public static void addVoiceFile(String path, int duration) {
        // The 0 is the preparation delay, so prepare completes at once. A path never added here is
        // unknown to the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }
}
