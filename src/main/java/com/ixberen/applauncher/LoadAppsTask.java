package com.ixberen.applauncher;

import android.database.Cursor;
import android.os.AsyncTask;

import com.ixberen.util.AdHelper;

/**
 * Loads the quick launch panel's categories: the encoded listIds, else the named list, else all.
 */
public class LoadAppsTask extends AsyncTask<Void, Void, Cursor> {
	private QuickLaunchActivity activity;

	public LoadAppsTask(QuickLaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Cursor doInBackground(Void... params) {
		if (activity.listIds != null) {
			// Decodes to ids with a trailing comma, e.g. "3,7,".
			String[] ids = AdHelper.decode(activity.listIds).split(",");
			String placeholders = "";
			for (int i = 0; i < ids.length; i++)
				placeholders += (i == 0 ? "?" : ",?");
			return AppLauncherApplication.appDatabase.getCategories("_id IN (" + placeholders + ")", ids);
		} else if (activity.listName != null) {
			return AppLauncherApplication.appDatabase.getCategories("name = ?", new String[] { activity.listName });
		}
		return AppLauncherApplication.appDatabase.getCategories();
	}

	@Override
	protected void onPostExecute(Cursor cursor) {
		activity.cursor = cursor;
		activity.adapter.changeCursor(cursor);
	}
}
