/*
 * Exports, imports and shares theme archives. Export reads the theme keys from the default shared
 * preferences and tags each value with the first letter of its Java class name. It writes these as
 * theme.properties in a new zip and adds each listed image file that exists. Import walks the zip
 * entry by entry, decodes the properties into typed preferences, updates the open screen's widgets
 * and copies back only the listed images. The screen's change listener is detached during import
 * and then called for two keys by hand.
 */
package com.ixberen.applauncher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixberen.applauncher.libs.AppUtils;
import com.ixberen.colorpicker.ColorPickerPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Theme archives "theme_<name>.zip" in the app file directory: item 0 exports, 1 imports, 2 shares.
 * theme.properties holds each set key as "<I|B|S>:<value>", after its type.
 */
public class ExportImportListener implements DialogInterface.OnClickListener {
	/**
	 * Only these keys are exported. Import loops over every property in the archive, so a key
	 * outside this list is still written if an archive holds it.
	 */
	static final String[] THEME_KEYS = { "pref_grid_bg", "pref_grid_label", "pref_quicklaunch_bg",
			"pref_quicklaunch_label", "pref_drawer_main_color", "pref_drawer_text_color",
			"pref_drawer_minor_color", "pref_drawer_base_color", "pref_layout", "pref_legacy_layout",
			"pref_custom_category", "pref_shortcut_bg", "pref_background", "pref_apps_limit",
			"pref_text_size" };
	/**
	 * Image files stored by bare name under the app file path; they are copied into the archive on
	 * export and out of it on import.
	 */
	static final String[] IMAGES = { "wallpaper.png", "category_bg.png" };
	private ThemeSettings activity;
	/**
	 * Titles of the dialog's items; the chooser uses the picked one as its title.
	 */
	private CharSequence[] items;

	public ExportImportListener(ThemeSettings activity, CharSequence[] items) {
		this.activity = activity;
		this.items = items;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Any other index opens the chooser, which then tells import (1) apart from share (any
		// other index).
		if (which == 0)
			askName();
		else
			chooseTheme(which);
	}

	private void askName() {
		final EditText nameText = new EditText(activity);
		// The typed name goes into the file name unchanged, e.g. "blue" gives "theme_blue.zip".
		new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_theme_name)
				.setView(nameText)
				.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exportTheme(nameText.getText().toString());
					}
				})
				.setNegativeButton(R.string.dialog_button_cancel, null)
				.show();
	}

	private void chooseTheme(final int which) {
		// The spinner comes from ThemeSettings; the string form of its selected item is used as
		// the theme name.
		final Spinner spinner = activity.buildThemeSpinner();
		new AlertDialog.Builder(activity)
				.setTitle(items[which])
				.setView(spinner)
				.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int button) {
						// Nothing is chosen when no theme was exported yet.
						if (spinner.getSelectedItem() == null)
							return;
						// Rebuilds the archive path from the name in the same way exportTheme
						// builds it.
						File zip = new File(AppUtils.getFilePath("theme_" + spinner.getSelectedItem() + ".zip"));
						if (which == 1)
							importTheme(zip);
						else
							shareTheme(zip);
					}
				})
				.setNegativeButton(R.string.dialog_button_cancel, null)
				.show();
	}

	void exportTheme(String name) {
		// getAll returns each value in its stored Java type, and that type decides the letter
		// written below.
		Map prefs = PreferenceManager.getDefaultSharedPreferences(activity).getAll();
		Properties properties = new Properties();
		for (int i = 0; i < THEME_KEYS.length; i++) {
			Object value = prefs.get(THEME_KEYS[i]);
			if (value != null)
				properties.setProperty(THEME_KEYS[i], value.getClass().getSimpleName().charAt(0) + ":" + value);
		}
		try {
			// An archive with the same name is overwritten.
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(AppUtils.getFilePath("theme_" + name + ".zip")));
			zip.putNextEntry(new ZipEntry("theme.properties"));
			// store flushes but does not close the stream, so the image entries can follow in the
			// same zip.
			properties.store(zip, null);
			for (int i = 0; i < IMAGES.length; i++) {
				File image = new File(AppUtils.getFilePath(IMAGES[i]));
				// A missing image is left out, and an import of this archive then leaves the
				// current file in place.
				if (image.exists()) {
					zip.putNextEntry(new ZipEntry(IMAGES[i]));
					FileInputStream in = new FileInputStream(image);
					BackupRestoreClickListener.copy(in, zip);
					in.close();
				}
			}
			// Closing writes the zip's central directory; the archive cannot be read back without
			// it.
			zip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void importTheme(File file) {
		// These are the screen's own preferences, the ones its change listener is registered on.
		SharedPreferences prefs = activity.getPreferenceScreen().getSharedPreferences();
		// Unregistered so that ThemeSettings opens no picker while the values change.
		prefs.unregisterOnSharedPreferenceChangeListener(activity);
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				String name = entry.getName();
				// Entries are handled in the order they appear; no order is required.
				if (name.equals("theme.properties")) {
					Properties properties = new Properties();
					// load stops at the end of the current entry, because ZipInputStream reports
					// end of stream there.
					properties.load(zip);
					SharedPreferences.Editor editor = prefs.edit();
					for (Iterator iterator = properties.keySet().iterator(); iterator.hasNext();) {
						String key = (String) iterator.next();
						String value = properties.getProperty(key);
						// Drops the type letter and colon, so "I:42" gives "42". This relies on
						// the two-character prefix that exportTheme writes.
						String data = value.substring(2);
						// "B:true" becomes true, and any other text parses to false. Values tagged
						// S, or with any unknown letter, are stored as strings.
						if (value.startsWith("I"))
							editor.putInt(key, Integer.parseInt(data));
						else if (value.startsWith("B"))
							editor.putBoolean(key, Boolean.parseBoolean(data));
						else
							editor.putString(key, data);
					}
					// commit writes synchronously, so the values are saved before the screen reads
					// them back.
					editor.commit();
					// This second pass runs after commit so that showValue reads the new values.
					for (Iterator iterator = properties.keySet().iterator(); iterator.hasNext();)
						showValue(prefs, (String) iterator.next());
				} else if (Arrays.asList(IMAGES).contains(name)) {
					// Only the known images, so an entry name cannot point outside the directory.
					FileOutputStream out = new FileOutputStream(AppUtils.getFilePath(name));
					// copy reads from the zip stream only up to the end of this entry.
					BackupRestoreClickListener.copy(zip, out);
					out.close();
				}
			}
			zip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cached icon bitmaps are cleared so they are loaded again after the import.
		AppLauncherApplication.iconCache.evictAll();
		// The listener is re-registered even when the import failed, since the catch falls through
		// to here.
		prefs.registerOnSharedPreferenceChangeListener(activity);
		// Marks reloadTheme and needRestart for the main screen.
		activity.onSharedPreferenceChanged(prefs, "pref_drawer_main_color");
		activity.onSharedPreferenceChanged(prefs, "pref_layout");
	}

	/**
	 * The open screen shows the imported value.
	 */
	private void showValue(SharedPreferences prefs, String key) {
		// findPreference returns null for keys not on this screen. Null matches no instanceof
		// test, so such keys change only the stored value.
		Preference preference = activity.findPreference(key);
		if (preference instanceof ColorPickerPreference)
			((ColorPickerPreference) preference).setColor(prefs.getInt(key, 0));
		else if (preference instanceof CheckBoxPreference)
			((CheckBoxPreference) preference).setChecked(prefs.getBoolean(key, false));
		else if (preference instanceof ListPreference)
			((ListPreference) preference).setValue(prefs.getString(key, null));
		else if (preference instanceof EditTextPreference)
			((EditTextPreference) preference).setText(prefs.getString(key, null));
	}

	/**
	 * Offers the archive through the system chooser to any app that accepts ACTION_SEND with a zip
	 * type.
	 */
	private void shareTheme(File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/zip");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.dialog_share)));
	}
}
