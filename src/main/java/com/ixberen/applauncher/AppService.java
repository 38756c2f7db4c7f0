/*
 * Service that rebuilds the app list by running RebuildAppsTask in the background, passing itself
 * so the task can read the start flags and report progress. When no appId is given, it posts an
 * ongoing notification with id 200 that opens AppLauncherActivity. updateProgress then rewrites
 * that same notification with a progress bar. isRunning becomes true on each start command.
 */
package com.ixberen.applauncher;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ixberen.applauncherfree.AppLauncherActivity;
import com.ixberen.util.AdHelper;
import com.ixberen.util.DebugLog;

public class AppService extends Service {

	public static boolean isRunning = false;
	public static boolean isUpdating = false;
	NotificationCompat.Builder notificationBuilder;
	String appId = null;
	boolean showNotification = false;
	NotificationManager notificationManager = null;
	private PendingIntent pendingIntent = null;
	boolean isUpdate = false;
	boolean isImport = false;

	public void updateProgress(int progress, int max) {
		// The builder exists only after a start without appId, so progress for a single-app start
		// is not shown.
		if (notificationBuilder == null)
			return;
		notificationBuilder.setProgress(max, progress, false);
		notificationManager.notify(200, notificationBuilder.build());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.log(getApplicationInfo());
		// When the system restarts the service with a null intent, the fields keep their previous
		// values.
		if (intent != null) {
			this.appId = intent.getStringExtra("appId");
			this.showNotification = intent.getBooleanExtra("notify", false);
			this.isUpdate = intent.getBooleanExtra("update", false);
			this.isImport = intent.getBooleanExtra("import", false);
		}
		isRunning = true;
		if (this.appId == null) {
			notificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			Intent launchIntent = new Intent(this, AppLauncherActivity.class);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.setAction(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			pendingIntent = PendingIntent.getActivity(this, 0, launchIntent,
					0);
			notificationBuilder = new NotificationCompat.Builder(this)
					.setContentIntent(pendingIntent).setOnlyAlertOnce(true)
					.setOngoing(true)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.load_rebuild))
					.setSmallIcon(R.drawable.ic_launcher);
			// Uses the same id 200 as updateProgress, so each update replaces this notification
			// instead of adding one.
			notificationManager.notify(200, notificationBuilder.build());
		}
		AdHelper.runInBackground(new RebuildAppsTask(this, this));
		// Restart behaviour after the process is killed comes from the base class's return value.
		return super.onStartCommand(intent, flags, startId);
	}

}
