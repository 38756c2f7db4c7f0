/*
 * Holds process-wide state in static fields read by the rest of the app: the icon cache, the
 * database, the full-version flag and preference-derived settings. onCreate publishes the context
 * and package manager, opens the database and sizes the icon cache from the heap. It then applies
 * any saved locale, starts QuickLaunchService unless quick-launch is "Disabled", loads an icon
 * pack if one is set, and finally loads the display preferences.
 */
package com.ixberen.applauncher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;

import com.ixberen.applauncher.db.AppDatabase;
import com.ixberen.applauncher.libs.AppUtils;
import com.ixberen.util.AdHelper;

import java.util.HashMap;

public class AppLauncherApplication extends Application {
	
	public static LruCache iconCache = null;
	public static HashMap itemCache = null;
	
	public static Drawable defaultIcon = null;
	public static Drawable placeholderIcon = null;
	public static Drawable fallbackIcon = null;
	public static float iconScale = 1.0f;
	public static com.ixberen.common.PackageHelper packageManager = null;
	public static AppDatabase appDatabase = null;
	public static boolean isFullVersion = false;
	public static int appsLimit = 20;
	public static float textSize = 0f;
	public static int iconCacheSize = 4;
	public static int gridSpacing = 16;
	public static boolean isLandscape = false;
	
	public static Context appContext = null; 
	private String locale = null;
	
	/**
	 * Preferences are stored as strings. A value that fails to parse falls back to the default, 20
	 * for the app limit and 0 for the text size.
	 */
	public void loadPreferences() {		
		SharedPreferences appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		try {
			appsLimit = Integer.valueOf(appSharedPrefs.getString("pref_apps_limit", "20"));
		} catch(Exception e) {
			e.printStackTrace();
			appsLimit = 20;
		}
		try {
			textSize = Integer.valueOf(appSharedPrefs.getString("pref_text_size", "0"));
		} catch(Exception e) {
			e.printStackTrace();
			textSize = 0f;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The saved locale is reapplied on every configuration change. The orientation flag is
		// refreshed at the same time.
		if (this.locale != null) {
			AdHelper.setLocale(this, this.locale);
		}
		isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		AppUtils.packageManager = getPackageManager();
		appDatabase = new AppDatabase(this);
		SharedPreferences appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		try {
			iconCacheSize = Integer.valueOf(appSharedPrefs.getString("pref_icon_cache_size", "4"));
		} catch(Exception e) {
			e.printStackTrace();
			iconCacheSize = 4;
		}
		// The cache budget in KB is the maximum heap divided by iconCacheSize. For example, a 64
		// MB heap with the default of 4 gives 65536 / 4 = 16384 KB.
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / iconCacheSize;
		iconCache = new IconCache(this, cacheSize);
		
		this.locale = appSharedPrefs.getString("pref_locale", null);
		if (this.locale != null) {
			AdHelper.setLocale(this, this.locale);
		}
		
		// The static running flag stops a second start when the service is already up.
		if(!QuickLaunchService.running) {
			String mode = appSharedPrefs.getString("pref_quicklaunch",
					"Disabled");
			if(!mode.equals("Disabled")) {
				Intent intent = new Intent(this, QuickLaunchService.class);
				startService(intent);
			}
		}
		String iconPackPkg = appSharedPrefs.getString("pref_icon_pack", null);
		if (iconPackPkg != null) {
			AppUtils.loadIconPack(this, iconPackPkg);
		}
		loadPreferences();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Clears the static field after closing, so other code can tell the database is gone.
		if (appDatabase != null) {
			appDatabase.close();
			appDatabase = null;
		}
	}

}
