/*
 * Preference screen for quick launch, listening to preference changes only while resumed. Changing
 * the icon, notification or size setting stops the service so that it restarts with the new
 * values. Changing the edge starts or stops it. Any other pref_quicklaunch_* key set to "App" or
 * "Category" opens a picker for a result. actionKey remembers that key, and onActivityResult saves
 * the pick under actionKey + "_data".
 */
package com.ixberen.applauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixberen.applauncher.libs.AppEntry;
import com.ixberen.util.DebugLog;

public class QuickLaunchSettings extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * The preference key whose picker is open; it ties the next onActivityResult to that key.
	 */
	private String actionKey = null;

	private void closeSettings() {
		finish();	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		
		DebugLog.log("ResultCode:" + resultCode);
		DebugLog.log("actionKey:" + actionKey);
		// A result is stored only if it is OK and a picker was opened from this screen.
		if (resultCode == Activity.RESULT_OK && actionKey != null) {
			String value = null;
			if (requestCode == 0) {
				// Request 0 is the app picker, saved as "package;class". Request 1 is the category
				// picker, saved as the id in decimal, or "0" when the extra is missing.
				long selectedId = data.getLongExtra("appId", 0);
				AppEntry entry = AppLauncherApplication.appDatabase.getApp(selectedId);
				if (entry != null)
					value = entry.packageName + ";" + entry.className;
			} else if (requestCode == 1) {
				value = "" + data.getLongExtra("categoryId", 0);
			}
			
			if (value != null) {
				// The "_data" key also starts with "pref_quicklaunch_". onActivityResult runs
				// before onResume re-registers the listener, so this write does not reopen a
				// picker.
				edit.putString(actionKey + "_data", value);
				edit.commit();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		addPreferencesFromResource(R.xml.quicklaunch_settings);		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back finishes the screen directly and is reported as handled.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			closeSettings();
			handled = true;
		}

		if (!handled)
			handled = super.onKeyUp(keyCode, event);

		return handled;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	closeSettings();
	            return true;
        }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering on pause pairs with the registration in onResume, so changes are handled
		// only while this screen is in front.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// Stopping is enough, because the service's onDestroy starts it again with the new values.
		// A stopped service is left stopped.
		if (key.equals("pref_hide_icon") || key.equals("pref_quicklaunch_notification")|| key.equals("pref_quicklaunch_size")){
			if (QuickLaunchService.running)
				stopService(new Intent(this, QuickLaunchService.class));				
		} else {
			String value = sp.getString(key, "Disabled");			
			if (key.equals("pref_quicklaunch")) {
				// With isFullVersion set, every new edge value is removed and the service is not
				// touched.
				if (AppLauncherApplication.isFullVersion) {
					sp.edit().remove(key).commit();
				} else { 
					// A running service is stopped, and its onDestroy brings it back if the new
					// edge is not "Disabled". "Disabled" itself is removed from the store, and
					// reads then fall back to the same default.
					if (QuickLaunchService.running)
						stopService(new Intent(this, QuickLaunchService.class));				
					if (value.equals("Disabled"))
						sp.edit().remove(key).commit();
					else if (!QuickLaunchService.running) 
						startService(new Intent(this, QuickLaunchService.class));				
				}				
			} else if (key.startsWith("pref_quicklaunch_")) {
				actionKey = key;
				// "App" opens the app list in selector mode over every category (request 0), and
				// "Category" opens QuickLaunchActivity2 (request 1). The request code picks the
				// branch in onActivityResult.
				if (value.equals("App")) {
					Intent selector = new Intent(this, AppListOldActivity.class);
					selector.putExtra("selector", true);
					selector.putExtra("category", "ALL");
					startActivityForResult(selector, 0);
				} else if (value.equals("Category")) {
					Intent selector = new Intent(this, QuickLaunchActivity2.class);
					selector.putExtra("selector", true);
					startActivityForResult(selector, 1);
				} else if (value.equals("Others")) {
				}
			}
		}
	}
}
