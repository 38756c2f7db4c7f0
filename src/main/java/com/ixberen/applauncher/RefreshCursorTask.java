package com.ixberen.applauncher;

import android.database.Cursor;

/**
 * Loads the category's apps off the UI thread, then hands the cursor to the grid on it.
 */
public class RefreshCursorTask implements Runnable {
	private AppListActivity activity;

	public RefreshCursorTask(AppListActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.category == null)
			return;
		final Cursor cursor = AppLauncherApplication.appDatabase.getApps(activity.category);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.cursor = cursor;
				if (activity.adapter == null) {
					activity.adapter = new AppGridAdapter(activity, activity, cursor, false);
					activity.gridView.setAdapter(activity.adapter);
					activity.gridView.setOnItemClickListener(activity.adapter);
				} else {
					activity.adapter.changeCursor(cursor);
				}
			}
		});
	}
}
