/*
 * Queries the package manager for activities that handle MAIN with LAUNCHER, limited to one
 * package when appId is set. Each activity is stored with its label and a category derived from
 * its ApplicationInfo. A full run reports progress to the service for each activity, then deletes
 * every stored package that is no longer installed. A single-package run may post a notification
 * per activity instead. Both kinds of run end by cancelling notification 200, clearing
 * AppService.isRunning and stopping the service.
 */
package com.ixberen.applauncher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ixberen.applauncher.db.AppDatabase;
import com.ixberen.applauncher.libs.AppEntry;
import com.ixberen.applauncher.libs.AppList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stores the launcher activities of one package (service.appId) or of all, then stops the service.
 */
public class RebuildAppsTask implements Runnable {

	private Context ctx;
	/**
	 * Supplies progress reporting and the notification manager, and is stopped at the end of run.
	 */
	private AppService service;
	// Copied at the start: another start of the service while this task runs sets them anew.
	private String appId;
	private boolean showNotification;

	public RebuildAppsTask(Context ctx, AppService service) {
		this.ctx = ctx;
		this.service = service;
		this.appId = service.appId;
		this.showNotification = service.showNotification;
	}

	/**
	 * Games win over every other category. FLAG_IS_GAME is checked on every version, the category
	 * field only from Android O. An O app with CATEGORY_AUDIO gives "AUDIO"; an app with no
	 * category, or any app before O, gives "OTHERS". Every returned name matches a predefined list
	 * name in AppDatabase.
	 */
	public static String getCategory(ApplicationInfo info) {
		if ((info.flags & ApplicationInfo.FLAG_IS_GAME) != 0
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && info.category == ApplicationInfo.CATEGORY_GAME))
			return "GAMES";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			switch (info.category) {
			case ApplicationInfo.CATEGORY_AUDIO:
				return "AUDIO";
			case ApplicationInfo.CATEGORY_VIDEO:
				return "VIDEO";
			case ApplicationInfo.CATEGORY_IMAGE:
				return "IMAGE";
			case ApplicationInfo.CATEGORY_SOCIAL:
				return "SOCIAL";
			case ApplicationInfo.CATEGORY_NEWS:
				return "NEWS";
			case ApplicationInfo.CATEGORY_MAPS:
				return "MAPS";
			case ApplicationInfo.CATEGORY_PRODUCTIVITY:
				return "PRODUCTIVITY";
			}
		}
		return "OTHERS";
	}

	/**
	 * A fresh install names the new app and its category; a tap opens that category's popup.
	 */
	private void notifyAdded(String label, AppList list) {
		Intent intent = new Intent(ctx, AppListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("categoryId", list.id);
		// Notification id 201 is reused, so each new notice replaces the previous one. With
		// request code 0 and FLAG_UPDATE_CURRENT, the pending intent's categoryId is updated to
		// match.
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(ctx).setContentIntent(pendingIntent)
				.setAutoCancel(true).setContentTitle(ctx.getString(R.string.app_name))
				.setContentText(ctx.getString(R.string.notify_app_added, label, list.getLabel(ctx)))
				.setSmallIcon(R.drawable.ic_launcher).build();
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(201, notification);
	}

	@Override
	public void run() {
		AppDatabase db = AppLauncherApplication.appDatabase;
		PackageManager pm = ctx.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		if (appId != null)
			intent.setPackage(appId);
		// Returns one ResolveInfo per launcher activity, so a package with two entry points gives
		// two rows.
		List activities = pm.queryIntentActivities(intent, 0);
		int n = activities.size();
		for (int i = 0; i < n; i++) {
			ResolveInfo info = (ResolveInfo) activities.get(i);
			ActivityInfo activity = info.activityInfo;
			String label = info.loadLabel(pm).toString();
			String category = getCategory(activity.applicationInfo);
			// putApp updates the row with the same package and class, or inserts a new one. A
			// rebuild therefore keeps ids, list memberships and launch counts.
			db.putApp(activity.packageName, activity.name, label, category);
			if (appId == null)
				service.updateProgress(i + 1, n);
			else if (showNotification)
				notifyAdded(label, db.getCategoryByName(category));
		}
		if (appId == null) {
			// Collected first: deleting while the cursor is open could skip rows.
			List removed = new ArrayList();
			// The ALL list query returns every stored app row, ordered by label.
			Cursor cursor = db.getApps(db.getCategoryByName("ALL"));
			while (cursor.moveToNext()) {
				AppEntry entry = AppEntry.fromCursor(cursor);
				// A package with several rows is added only once. removePackage then deletes all
				// of its rows and their list memberships.
				if (!removed.contains(entry.packageName) && !entry.isInstalled(ctx))
					removed.add(entry.packageName);
			}
			cursor.close();
			for (Iterator iterator = removed.iterator(); iterator.hasNext();)
				db.removePackage((String) iterator.next());
		}
		NotificationManager notificationManager = service.notificationManager;
		// The service's manager may not be set, in which case the system service is fetched here.
		if (notificationManager == null)
			notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 200 is cancelled on both kinds of run.
		notificationManager.cancel(200);
		// The flag is static and shared by every AppService instance; it is cleared before
		// stopSelf.
		AppService.isRunning = false;
		service.stopSelf();
	}

}
