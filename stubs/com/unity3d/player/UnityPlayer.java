package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player class, which the game supplies: only the member this plug-in reads.
 * Unity's player activity sets currentActivity when it starts.
 */
public class UnityPlayer {
    /**
     * Null until Device.startGame sets it.
     */
    public static Activity currentActivity;
}
