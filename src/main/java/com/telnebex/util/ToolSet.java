/*
 * Static helpers for a Unity-hosted app that append text to a log file in the app's external files
 * folder, post and cancel status-bar notifications that reopen the app, and schedule or cancel
 * broadcast alarms. The notification and alarm methods catch any Exception and only log it, so
 * callers get no sign of failure.
 */
package com.telnebex.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ToolSet {
	public static Activity GetUnityActivity() 
	{
		return UnityPlayer.currentActivity;
	}

	public static int GetAppIcon(Context ctx)
	{
		return ctx.getApplicationInfo().icon;
	}
	
	public static String GetRootPath(Context ctx)
	{
		// Requires external storage to be available, so LogFile checks getExternalFilesDir for
		// null before it calls this.
		return ctx.getExternalFilesDir(null).getAbsolutePath();
	}
	
	public static void LogFile(Context ctx, String log)
	{
	    if (ctx.getExternalFilesDir(null) == null) return;
	    String logFileName =  GetRootPath(ctx) + "/" + "app.log.txt";
	    try{
	    	// Opened in append mode, so each call adds to the file; without external storage,
	    	// and on write and close errors, the log is silently dropped.
	    	FileOutputStream fos = new FileOutputStream(logFileName, true);
	    	try{
	    		// The bytes use the platform's default charset and no line break is added, so each
	    		// caller must end its own entry.
	    		fos.write(log.getBytes());
	    	}
	    	finally
	    	{
	    		fos.close();
	    	}
	    }
	    catch(FileNotFoundException e)
	    {
	    }
	    catch(IOException e)
	    {
	    }
	    
	}
	
	/**
	 * Writes only the stack frames, one per line, without the exception's type or message, so a
	 * three-frame trace appends three lines.
	 */
	public static void LogFile(Context ctx, Throwable e)
	{
		StringBuilder sb = new StringBuilder();
		for(StackTraceElement st : e.getStackTrace())
		{
			sb.append(st.toString());
			sb.append("\n");
		}
		LogFile(ctx, sb.toString());
	}
	
	@SuppressWarnings("deprecation")
	public static void CreateNotification(Context ctx, int id, String tickerText, String contentTitle, String contentText)
	{
		try{
			// The flags make a tap on the notification bring back the app's launch activity in its
			// existing task instead of stacking a new copy; a null launch intent throws on the
			// next line and lands in the catch.
			Intent i = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Request code 0 with no flags means every notification posted from here shares one
			// matching pending intent.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, i, 0);
			Notification nt = null;
			
		    // The notification API is chosen by platform level: the legacy fields below Honeycomb,
		    // Builder.getNotification before Jelly Bean, and Builder.build from Jelly Bean on,
		    // where build exists.
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		    {
		    	Log.e("Unity", "create notication 0");

				nt = new Notification();
				nt.icon = GetAppIcon(ctx);
				nt.defaults = Notification.DEFAULT_SOUND;
				nt.setLatestEventInfo(ctx, contentTitle, contentText, contentIntent);
		    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		    	Log.e("Unity", "create notication 1");

				Notification.Builder builder = new Notification.Builder(ctx)
					.setAutoCancel(true)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setContentIntent(contentIntent)
					.setSmallIcon(GetAppIcon(ctx))
					.setDefaults(Notification.DEFAULT_SOUND)
                	.setWhen(System.currentTimeMillis())
                	.setOngoing(false);
				nt = builder.getNotification();
		    } else {
		    	Log.e("Unity", "create notication 2");

				Notification.Builder builder = new Notification.Builder(ctx)
					.setAutoCancel(true)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setContentIntent(contentIntent)
					.setSmallIcon(GetAppIcon(ctx))
                	.setWhen(System.currentTimeMillis())
				    .setDefaults(Notification.DEFAULT_SOUND);
 				nt = builder.build();
		    }
		    Log.i("Unity", "create notifactionxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");

			NotificationManager manager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting with an id that is already shown replaces that notification, and
			// CancelNotification takes the same id.
			manager.notify(id, nt);
    	}
    	catch(Exception e)
    	{
    		Log.e("Unity", e.toString());
    	}
	}

	public static void CancelNotification(Context ctx, int id)
	{
		try{
			NotificationManager manager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(id);
    	}
    	catch(Exception e)
    	{
    		Log.e("Unity", e.toString());
    	}
	}

	public static void CancelAllNotification(Context ctx)
	{
		try{
			NotificationManager manager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancelAll();
    	}
    	catch(Exception e)
    	{
    		Log.e("Unity", e.toString());
    	}
	}

	public static void CreateAlert(Context ctx, String action, long time, long interval, Class<?> cls)
	{
		try{
			Intent i = new Intent(ctx, cls);
			i.setAction(action);
			// Request code 0 with UPDATE_CURRENT means a later call with the same class and action
			// yields an equal pending intent, so the alarm service replaces the earlier alarm
			// instead of adding one.
			PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			
			AlarmManager manager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
			// time is wall-clock milliseconds and wakes the device; an interval of zero or less
			// sets one alarm, while 60000 repeats each minute from time.
			if (interval <= 0)
				manager.set (AlarmManager.RTC_WAKEUP, time, sender);
			else
				manager.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, sender);
    	}
    	catch(Exception e)
    	{
    		Log.e("Unity", e.toString());
    	}
	}

	public static void CancelAlert(Context ctx, String action, Class<?> cls)
	{
		try{
			// The intent must equal the one in CreateAlert, with the same class and action, so the
			// pending intent matches the registered alarm.
			Intent i = new Intent(ctx, cls);
			i.setAction(action);
			PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			
			AlarmManager manager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
			manager.cancel(sender);
    	}
    	catch(Exception e)
    	{
    		Log.e("Unity", e.toString());
    	}
	}
}
