/*
 * Drives Speech's static calls against Robolectric's media shadows. It plays a known voice file, a
 * path the player does not know, and a second play that replaces the first. It then converts
 * 16-bit and float PCM through the pass-through AMR-NB encoder that Device adds.
 */
package com.telnebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    /**
     * The AMR file magic "#!AMR\n"; amr() puts it in front of each expected payload.
     */
    private static final byte[] HEADER = {'#', '!', 'A', 'M', 'R', '\n'};

    @Test
    public void playsAndReleasesThePlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each player's shadow in creation order, so players.get(n) is the nth MediaPlayer
        // that Speech made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Device.addVoiceFile("/voice/a.amr", 1000);
        Device.addVoiceFile("/voice/b.amr", 1000);

        Speech.StartPlay("/voice/a.amr");
        assertEquals(State.STARTED, players.get(0).getState());
        // Advancing the main looper by the file's 1000 ms lets playback complete; the player is
        // then expected to be released, in state END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(State.END, players.get(0).getState());

        // No media info was added for this path, so player 1 is expected to be released at once.
        Speech.StartPlay("/voice/missing.amr");
        assertEquals(State.END, players.get(1).getState());

        Speech.StartPlay("/voice/a.amr");
        // Starting b while a plays must end player 2 and leave player 3 playing until StopPlay.
        Speech.StartPlay("/voice/b.amr");
        assertEquals(State.END, players.get(2).getState());
        assertEquals(State.STARTED, players.get(3).getState());
        Speech.StopPlay();
        assertEquals(State.END, players.get(3).getState());
    }

    @Test
    public void convertsNothingWithoutAnEncoder() {
        // No AMR-NB codec was added in this test, so conversion gives null.
        assertNull(Speech.ConvertPcm2Amr(new short[]{1}, 0, 1));
    }

    @Test
    public void convertsPcmWithTheEncoder() {
        Device.addAmrEncoder();
        // Offset 1 and count 4 skip the leading 9. Each sample comes out little-endian: 0x1234 as
        // 34 12, and -1 as ff ff.
        assertArrayEquals(amr(0x01, 0x00, 0x02, 0x00, 0x34, 0x12, 0xff, 0xff),
                Speech.ConvertPcm2Amr(new short[]{9, 1, 2, 0x1234, -1}, 1, 4));
        // Floats are scaled by 32767: 0.5f gives 16383 (0x3fff, bytes ff 3f), and -1f gives -32767
        // (0x8001, bytes 01 80).
        assertArrayEquals(amr(0xff, 0x3f, 0x01, 0x80),
                Speech.ConvertPcm2Amr(new float[]{0.5f, -1f}, 0, 2));
    }

    /**
     * Builds an expected result: HEADER followed by each int narrowed to one byte.
     */
    private static byte[] amr(int... samples) {
        byte[] bytes = new byte[HEADER.length + samples.length];
        System.arraycopy(HEADER, 0, bytes, 0, HEADER.length);
        for (int i = 0; i < samples.length; ++i)
            bytes[HEADER.length + i] = (byte) samples[i];
        return bytes;
    }
}
