package com.ixberen.applauncher;

import android.database.Cursor;
import android.os.AsyncTask;

/**
 * Loads the rows of the advanced shortcuts list matching the search query: categories in modes 0
 * and 2, apps otherwise.
 */
public class LoadItemsTask extends AsyncTask<Void, Void, Cursor> {
	private AdvanceShortcutsActivity activity;
	private int mode;

	public LoadItemsTask(AdvanceShortcutsActivity activity) {
		this.activity = activity;
		this.mode = activity.mode;
	}

	@Override
	protected Cursor doInBackground(Void... params) {
		String query = activity.searchQuery;
		if (mode == 0 || mode == 2)
			return AppLauncherApplication.appDatabase.getCategories("name LIKE ?", new String[] { "%" + query + "%" });
		return AppLauncherApplication.appDatabase.findApps(query);
	}

	@Override
	protected void onPostExecute(Cursor c) {
		// Rows loaded for a mode the spinner has left would be read as the wrong kind.
		if (mode != activity.mode) {
			c.close();
			return;
		}
		activity.cursor = c;
		activity.adapter.changeCursor(c);
	}
}
