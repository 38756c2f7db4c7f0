/*
 * Wraps one row of the lists table and builds new lists in the shared appDatabase. A predefined
 * row stores a key of AppUtils.categoryNames as its name and shows the mapped string; a custom row
 * shows its name as typed. Icons live at category/<lower-case name>.png, in the app files
 * directory or the assets. Each create method adds the list row first, fills its member rows, then
 * reads the row back through getCategory.
 */
package com.ixberen.applauncher.libs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.ixberen.applauncher.AppLauncherApplication;
import com.ixberen.applauncher.db.AppDatabase;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * A row of the lists table: a predefined category or a custom list.
 */
public class AppList {

	public long id;
	public String name;
	public boolean predefined;
	public String filter;

	public static AppList fromCursor(Cursor c) {
		AppList list = new AppList();
		list.id = c.getLong(c.getColumnIndex("_id"));
		list.name = c.getString(c.getColumnIndex("name"));
		// Any non-zero int counts as predefined.
		list.predefined = c.getInt(c.getColumnIndex("predefined")) != 0;
		list.filter = c.getString(c.getColumnIndex("filter"));
		return list;
	}

	public boolean isPredefined() {
		return predefined;
	}

	public String getLabel(Context ctx) {
		if (predefined)
			return ctx.getString(AppUtils.categoryNames.get(name));
		return name;
	}

	public Bitmap getIcon(Context ctx) {
		// Example: name "GAMES" gives "category/games.png"; setIcon writes that same path, so a
		// saved icon shadows the asset through loadBitmap, and a missing icon falls back to
		// others.png.
		Bitmap bmp = AppUtils.loadBitmap(ctx, "category/" + name.toLowerCase() + ".png");
		if (bmp == null)
			bmp = AppUtils.loadBitmap(ctx, "category/others.png");
		return AppUtils.prepareIcon(ctx, bmp);
	}

	public void setIcon(Bitmap bmp) {
		AppUtils.saveBitmap(bmp, AppUtils.getFilePath("category/" + name.toLowerCase() + ".png"));
	}

	/**
	 * Apps found in several of the lists are added once.
	 */
	public static AppList createFromCategories(String name, List lists) {
		AppDatabase db = AppLauncherApplication.appDatabase;
		long id = db.addList(name, null);
		HashSet added = new HashSet();
		for (Iterator iterator = lists.iterator(); iterator.hasNext();) {
			Cursor cursor = db.getApps((AppList) iterator.next());
			while (cursor.moveToNext()) {
				long appId = cursor.getLong(cursor.getColumnIndex("_id"));
				// HashSet.add returns false for an id it already holds, so an app that is in both
				// GAMES and FREQUENT gets a single member row.
				if (added.add(appId))
					db.addListApp(id, appId);
			}
			// Each category's cursor is closed before the next one is queried.
			cursor.close();
		}
		return db.getCategory(id);
	}

	public static AppList createFromPackageFilter(String name, String filter) {
		AppDatabase db = AppLauncherApplication.appDatabase;
		// No member rows are added here; the list consists of the filter string alone.
		return db.getCategory(db.addList(name, filter));
	}

	public static AppList createFromApps(String name, List apps) {
		AppDatabase db = AppLauncherApplication.appDatabase;
		long id = db.addList(name, null);
		for (Iterator iterator = apps.iterator(); iterator.hasNext();)
			db.addListApp(id, ((AppEntry) iterator.next()).id);
		return db.getCategory(id);
	}

	@Override
	public String toString() {
		return name;
	}

}
