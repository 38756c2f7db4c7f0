package com.ixberen.applauncher.libs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.ixberen.applauncher.AppLauncherApplication;

/**
 * A row of the apps table: one launcher activity.
 */
public class AppEntry {

	public long id;
	public String packageName;
	public String className;
	public String label;

	public static AppEntry fromCursor(Cursor c) {
		AppEntry entry = new AppEntry();
		// The cursor must already sit on a row that has the _id, package, class and label columns;
		// fromCursor reads the current row and never moves the cursor.
		entry.id = c.getLong(c.getColumnIndex("_id"));
		entry.packageName = c.getString(c.getColumnIndex("package"));
		entry.className = c.getString(c.getColumnIndex("class"));
		entry.label = c.getString(c.getColumnIndex("label"));
		return entry;
	}

	public Intent getLaunchIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(packageName, className);
		// NEW_TASK lets the intent be started from a Context that is not an Activity, which launch
		// and the shortcut built by createShortcut both rely on.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public void launch(Context ctx) {
		ctx.startActivity(getLaunchIntent());
		// The launch is recorded only after startActivity returns, so a start that throws is not
		// counted.
		AppLauncherApplication.appDatabase.addLaunch(id);
	}

	public Bitmap getIcon(Context ctx) {
		// Example: package "p", class "p.Main" gives the key "p/p.Main", and the pack lookup below
		// uses "ComponentInfo{p/p.Main}", the form of the component attribute in an appfilter
		// item.
		String key = packageName + "/" + className;
		Bitmap bmp = (Bitmap) AppLauncherApplication.iconCache.get(key);
		if (bmp != null)
			return bmp;
		// The pack path is skipped when no pack is loaded, and falls through to the package
		// manager when the pack has no entry or its drawable does not decode.
		if (AppUtils.iconPack != null) {
			String drawableName = (String) AppUtils.iconPack.get("ComponentInfo{" + key + "}");
			if (drawableName != null)
				bmp = AppUtils.loadPackIcon(ctx, AppUtils.iconPackName, drawableName);
		}
		if (bmp == null) {
			PackageManager pm = ctx.getPackageManager();
			Drawable drawable;
			try {
				drawable = pm.getActivityIcon(new ComponentName(packageName, className));
			} catch (PackageManager.NameNotFoundException e) {
				// A component that no longer resolves still gets a bitmap, the platform's default
				// activity icon.
				drawable = pm.getDefaultActivityIcon();
			}
			// Drawables without an intrinsic size report -1, and createBitmap throws on a width or
			// height below 1, so each side is clamped to at least 1 pixel.
			bmp = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
					Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
			drawable.draw(new Canvas(bmp));
		}
		// Every source's result is cached under the same key, so while the cache holds it, a later
		// icon pack change does not alter that entry's icon.
		AppLauncherApplication.iconCache.put(key, bmp);
		return bmp;
	}

	public boolean isInstalled(Context ctx) {
		try {
			// Flags 0 asks only whether the package exists.
			ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isSystemApp(Context ctx) {
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(packageName, 0);
			// A package that is not installed counts as not a system app.
			return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void showAppInfo(Context ctx) {
		Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
				Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	public void createShortcut(Context ctx) {
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent());
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, getIcon(ctx));
		ctx.sendBroadcast(intent);
	}

	public void openPlayStore(Context ctx) {
		// Unlike showAppInfo, no NEW_TASK flag is added, so ctx is expected to be an Activity.
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	public void uninstall(Context ctx) {
		ctx.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
	}

	public void remove() {
		// Only the database row is deleted; this object's fields stay as they were.
		AppLauncherApplication.appDatabase.removeApp(id);
	}

}
