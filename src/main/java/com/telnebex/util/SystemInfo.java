/*
 * Restarts the running app by scheduling its own launch intent through the alarm service and then
 * ending the process, and reports through an int code which step stopped it.
 */
package com.telnebex.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class SystemInfo {
	/**
	 * Returns 1 for a null activity, 2 without a package manager, 3 without a launch intent, and 4
	 * if any step throws; on success the process exits here.
	 */
	public static int Restart(Activity act) {
		try {
			if (act == null)
				return 1;

			PackageManager pm = act.getPackageManager();
            if (pm == null)
            	return 2;

			Intent mStartActivity = pm.getLaunchIntentForPackage(act.getPackageName());
			if (mStartActivity == null)
				return 3;

			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			int mPendingIntentId = 223344;
			PendingIntent mPendingIntent = PendingIntent.getActivity(act, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager mgr = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
			// relaunch shortly after the process is killed
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
			System.exit(0);
		} catch (Exception ex) {
			Log.e("error", "Cannot restart application");
			return 4;
		}
		return 0;
	}

}
