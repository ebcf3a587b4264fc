/*
 * Receives the scheduled alarm broadcasts and passes each context and intent straight to
 * LocalPush.ReceiveAlertBroadcast.
 */
package com.telnebex.localPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收本地推送的定时广播
 */
public class LocalAlertReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocalPush.ReceiveAlertBroadcast(context, intent);
    }
}
