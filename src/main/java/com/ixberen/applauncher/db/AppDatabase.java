/*
 * Keeps installed launcher activities, the category lists and custom list membership in one SQLite
 * file. The file is created with the eleven predefined lists on first open. getApps decides how a
 * list's apps are found: all rows, the most launched up to appsLimit, one stored category, a
 * package-name filter, or the list_apps join table. Every method asks the helper for the database
 * on each call, so the helper opens lazily and reopens after close.
 */
package com.ixberen.applauncher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixberen.applauncher.AppLauncherApplication;
import com.ixberen.applauncher.libs.AppEntry;
import com.ixberen.applauncher.libs.AppList;

/**
 * Installed launcher activities (apps), the predefined and custom lists, and custom list members.
 */
public class AppDatabase extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "apps.db";
	/**
	 * Inserted in this order on create, so on a fresh file their _id values run from 1 to 11.
	 * getCategories, ordered by _id, therefore lists them before any custom list.
	 */
	private static final String[] PREDEFINED = { "ALL", "FREQUENT", "GAMES", "AUDIO", "VIDEO", "IMAGE",
			"SOCIAL", "NEWS", "MAPS", "PRODUCTIVITY", "OTHERS" };
	/**
	 * Case-insensitive sort by label, used by every app query.
	 */
	private static final String BY_LABEL = "label COLLATE NOCASE";

	public AppDatabase(Context context) {
		// Version 1 with an empty onUpgrade: the schema is only ever built by onCreate.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT, class TEXT, "
				+ "label TEXT, category TEXT, launches INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE lists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, "
				+ "predefined INTEGER, filter TEXT)");
		// The table has no key or unique constraint, so adding the same pair twice stores two
		// rows.
		db.execSQL("CREATE TABLE list_apps (list_id INTEGER, app_id INTEGER)");
		for (int i = 0; i < PREDEFINED.length; i++) {
			ContentValues values = new ContentValues();
			values.put("name", PREDEFINED[i]);
			values.put("predefined", 1);
			db.insert("lists", null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor getCategories() {
		return getCategories(null, null);
	}

	public Cursor getCategories(String where, String[] args) {
		// Null columns selects every column; rows are ordered by _id.
		return getReadableDatabase().query("lists", null, where, args, null, null, "_id");
	}

	public AppList getCategory(long id) {
		return findCategory("_id = ?", new String[] { String.valueOf(id) });
	}

	public AppList getCategoryByName(String name) {
		return findCategory("name = ?", new String[] { name });
	}

	private AppList findCategory(String where, String[] args) {
		Cursor cursor = getCategories(where, args);
		// A missing row gives null, so callers must check the result.
		AppList list = cursor.moveToFirst() ? AppList.fromCursor(cursor) : null;
		cursor.close();
		return list;
	}

	public Cursor getApps(AppList list) {
		SQLiteDatabase db = getReadableDatabase();
		// ALL and FREQUENT are matched by name first; any other predefined name is read as a
		// category value stored on apps.
		if (list.predefined && list.name.equals("ALL"))
			return db.query("apps", null, null, null, null, null, BY_LABEL);
		if (list.predefined && list.name.equals("FREQUENT"))
			return db.query("apps", null, "launches > 0", null, null, null, "launches DESC, " + BY_LABEL,
					String.valueOf(AppLauncherApplication.appsLimit));
		if (list.predefined)
			return db.query("apps", null, "category = ?", new String[] { list.name }, null, null, BY_LABEL);
		// A non-empty filter does a substring match on the package name, e.g. filter "media"
		// matches "org.media.player".
		if (list.filter != null && list.filter.length() > 0)
			return db.query("apps", null, "package LIKE ?", new String[] { "%" + list.filter + "%" }, null,
					null, BY_LABEL);
		// Otherwise members come from list_apps; a duplicate membership row returns the app twice.
		return db.rawQuery("SELECT apps.* FROM apps JOIN list_apps ON apps._id = list_apps.app_id "
				+ "WHERE list_apps.list_id = ? ORDER BY " + BY_LABEL, new String[] { String.valueOf(list.id) });
	}

	public Cursor findApps(String query) {
		// The query is wrapped in % for a substring match; % or _ in the query still act as
		// wildcards.
		return getReadableDatabase().query("apps", null, "label LIKE ?", new String[] { "%" + query + "%" },
				null, null, BY_LABEL);
	}

	public AppEntry getApp(long id) {
		Cursor cursor = getReadableDatabase().query("apps", null, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		AppEntry entry = cursor.moveToFirst() ? AppEntry.fromCursor(cursor) : null;
		cursor.close();
		return entry;
	}

	public int countApps() {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "apps");
	}

	public void putApp(String packageName, String className, String label, String category) {
		ContentValues values = new ContentValues();
		values.put("package", packageName);
		values.put("class", className);
		values.put("label", label);
		values.put("category", category);
		SQLiteDatabase db = getWritableDatabase();
		// update returns the number of rows changed; zero means no row exists for this package and
		// class, so one is inserted. The _id and launch count survive an update, because values
		// holds neither column.
		if (db.update("apps", values, "package = ? AND class = ?", new String[] { packageName, className }) == 0)
			db.insert("apps", null, values);
	}

	public void removePackage(String packageName) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = new String[] { packageName };
		// Memberships are deleted first, while the subquery can still find the package's app ids.
		db.delete("list_apps", "app_id IN (SELECT _id FROM apps WHERE package = ?)", args);
		db.delete("apps", "package = ?", args);
	}

	public void removeApp(long id) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = new String[] { String.valueOf(id) };
		// Memberships are deleted before the app row, in the same order as removePackage.
		db.delete("list_apps", "app_id = ?", args);
		db.delete("apps", "_id = ?", args);
	}

	public void addLaunch(long id) {
		// The id is bound as an argument; an id with no row changes nothing.
		getWritableDatabase().execSQL("UPDATE apps SET launches = launches + 1 WHERE _id = ?",
				new Object[] { id });
	}

	public void resetFrequent() {
		ContentValues values = new ContentValues();
		values.put("launches", 0);
		// A null where clause resets the count on every row.
		getWritableDatabase().update("apps", values, null, null);
	}

	public long addList(String name, String filter) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("filter", filter);
		// An existing name, predefined or custom, is reused. Its memberships are cleared and only
		// filter is rewritten, so the caller must add the members again.
		AppList existing = getCategoryByName(name);
		if (existing != null) {
			db.delete("list_apps", "list_id = ?", new String[] { String.valueOf(existing.id) });
			db.update("lists", values, "_id = ?", new String[] { String.valueOf(existing.id) });
			return existing.id;
		}
		values.put("name", name);
		values.put("predefined", 0);
		// insert returns the new row id, or -1 on error.
		return db.insert("lists", null, values);
	}

	public void addListApp(long listId, long appId) {
		ContentValues values = new ContentValues();
		values.put("list_id", listId);
		values.put("app_id", appId);
		// No check is made that either id exists.
		getWritableDatabase().insert("list_apps", null, values);
	}

}
