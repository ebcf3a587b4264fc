/*
 * Background service that re-registers every stored local push alarm through AwakeAllAlert each
 * time the system creates it. startService scans the running services by class name and starts
 * this one only if it is not found. Binding returns null.
 */
package com.telnebex.localPush;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 本地推送后台服务
 */
public class LocalService extends Service {
    public static final String SERVICE_NAME = "com.telnebex.localPush.LocalService";
    public LocalService(){
    }
    ///////////////////////////////////////////////////////////////////////
    // #服务入口
    @Override
    public void onCreate() {
        Log.d("Unity", "LocalService::onCreate");
        super.onCreate();
        // Runs on every creation, including re-creation after the process is killed, so alarms are
        // rebuilt from the stored table.
        LocalPush.AwakeAllAlert(this);
    }
    @Override
    public void onDestroy() {
        Log.d("Unity", "LocalService::onDestroy");
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Unity", "LocalService::onStartCommand");
        // Asks the system to restart the service and resend the last intent if the service is
        // killed.
        return START_REDELIVER_INTENT;
    }
    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("Unity", "LocalService::onStart");
        super.onStart(intent, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Unity", "LocalService::onBind");
        return null;
    }

    ////////////////////////////////////////////////////////////////////////
    // ##服务启动
    public static void startService(Context ctx){
        boolean isServiceRunning = false;
        ActivityManager manager =  (ActivityManager)ctx.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // SERVICE_NAME must equal this class's full name, or the service is never detected and
            // is started again on every call.
            if ( service.service.getClassName().equals(SERVICE_NAME) ) {
                isServiceRunning = true;
            }
        }
        if (isServiceRunning == false) {
            Intent intent = new Intent(ctx, LocalService.class);
            ctx.startService(intent);
        }
    }
}
