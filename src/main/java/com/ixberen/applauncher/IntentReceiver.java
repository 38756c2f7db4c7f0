/*
 * Routes package and boot broadcasts. An added package is passed to AppService as appId, marked
 * update when it replaces an older install and notify otherwise. A removal that is not part of a
 * replace drops the package from the app database. At boot, QuickLaunchService is started if the
 * quick-launch edge is not "Disabled" and the service is not already running. A replaced package
 * is only logged.
 */
package com.ixberen.applauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixberen.util.DebugLog;

public class IntentReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.init(context.getApplicationInfo());
		String action = intent.getAction();	
		// During an update the platform sends PACKAGE_REMOVED and then PACKAGE_ADDED, both with
		// this extra set to true. Checking it keeps an updated app in the database and marks its
		// re-add as an update.
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			Intent serviceIntent = new Intent(context, AppService.class);
			// The data URI has the form "package:com.example.app", and stripping the scheme leaves
			// the bare package name.
			String appId = intent.getData().toString().replace("package:", "");
			serviceIntent.putExtra("appId", appId);
			if (replacing)
				serviceIntent.putExtra("update", true);
			else 
				serviceIntent.putExtra("notify", true);
			context.startService(serviceIntent);
		} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			DebugLog.log("Replaced:" + intent.getData().toString().replace("package:", ""));			
		} else if (!replacing && action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getData().toString().replace("package:", "");
			AppLauncherApplication.appDatabase.removePackage(packageName);
		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String edge = prefs.getString("pref_quicklaunch", "Disabled");
			if (!QuickLaunchService.running && !edge.equals("Disabled")) {
				Intent serviceIntent = new Intent(context, QuickLaunchService.class);
				context.startService(serviceIntent);
			}			
		}		
		
		
	}

}
