/*
 * Settings screen whose preference clicks open dialogs for buying, creating a shortcut, rebuilding
 * the database or backup and restore. Other clicks act at once, such as resetting frequent apps or
 * composing a support email. A change listener, registered between onResume and onPause, sets
 * needRestart when the locale or icon cache size changes. Leaving by back or home calls
 * restartApp, which brings AppLauncherActivity forward carrying that flag.
 */
package com.ixberen.applauncher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixberen.applauncherfree.AppLauncherActivity;

public class AppLauncherSettings extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private PreferenceScreen versionPref;
	ProgressDialog progressDialog;
	private PreferenceScreen morePref;
	/**
	 * Set by onSharedPreferenceChanged and passed to AppLauncherActivity in restartApp.
	 */
	public boolean needRestart = false;
	
	private void showBackupRestoreDialog() {
		final CharSequence[] items = { getString(R.string.setting_action_backup_title),
				getString(R.string.setting_action_restore_title) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.setting_backup_restore);
		// The listener gets the label array, so position 0 means backup and position 1 means
		// restore.
		builder.setItems(items, new BackupRestoreClickListener(this, items));
		AlertDialog alert = builder.create();
		alert.show();

	}
	
	public void restartApp() {
		Intent i = new Intent(this, AppLauncherActivity.class);
		// REORDER_TO_FRONT brings an existing AppLauncherActivity forward instead of stacking a
		// new one. The extra tells it whether settings needing a restart changed.
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.putExtra("needRestart", this.needRestart);
        startActivity(i);
	}

	public void showBuyDialog() {
		if(AppLauncherApplication.isFullVersion) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.buy_full_title)
					.setMessage(R.string.buy_full_message)
					.setPositiveButton(R.string.dialog_button_buy,
							new BuyFullVersionListener(this))
					.setNegativeButton(R.string.dialog_button_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The launcher activity is started before this screen finishes in super.onBackPressed.
		this.restartApp();
        super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		addPreferencesFromResource(R.xml.applauncher_settings);
		versionPref = (PreferenceScreen) findPreference("pref_version");
		morePref = (PreferenceScreen) findPreference("pref_more");

		// Shown if the package lookup fails. The summary always gets a "v" prefix.
		String version = "1.0";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionPref.setSummary("v" + version);
		versionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						showBuyDialog();
						return true;
					}
				});
		morePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://search?q=pub:\"Sample Publisher\""));
						startActivity(intent);
						return true;
					}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.restartApp();
			// The up button behaves like back: bring the launcher forward, then close.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so preference changes are observed only while
		// this screen is visible.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Each branch matches a preference key. The method returns true for every click, marking
		// it handled.
		if (preference.getKey().equals("pref_create_app_shortcut")) {
			if (AppLauncherApplication.isFullVersion) {
				showBuyDialog();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(R.string.dialog_create_shortcut_title)
						.setMessage(R.string.dialog_create_shortcut_message)
						.setPositiveButton(R.string.dialog_button_yes,
								new CreateShortcutConfirmListener(this))
						.setNegativeButton(R.string.dialog_button_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		} else if (preference.getKey().equals("pref_rebuild_db")) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.setting_action_rebuild_title)
					.setMessage(R.string.dialog_create_rebuild_message)
					.setPositiveButton(R.string.dialog_button_yes,
							new RebuildDatabaseListener(this))
					.setNegativeButton(R.string.dialog_button_cancel, null).show();
		} else if (preference.getKey().equals("pref_backup_restore")) {
			this.showBackupRestoreDialog();
		} else if (preference.getKey().equals("pref_reset_frequent")) {
			// Runs immediately, with no confirmation dialog.
			AppLauncherApplication.appDatabase.resetFrequent();
		} else if (preference.getKey().equals("pref_support")) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			String[] recipients = new String[]{"support@mail.example"};
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			emailIntent.setType("plain/text");
			startActivity(Intent.createChooser(emailIntent, this.getString(R.string.settings_support_title)));
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen()
				.getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if(key.equals("pref_locale")) {
			String locale = sharedPreferences.getString(key, "default");
			// Choosing "default" removes the key. AppLauncherApplication then reads null for
			// pref_locale and applies no custom locale on the next start.
			if ( locale.equals("default")) {
				sharedPreferences.edit().remove(key).commit();
			}
			this.needRestart = true;
		}		
		// The icon cache is sized only in AppLauncherApplication.onCreate, so a new size needs a
		// restart to take effect.
		if(key.equals("pref_icon_cache_size")) {
			this.needRestart = true;
		}

	}
	
}
