/*
 * Shows a grid of the app lists stored in the application database, themed from the default shared
 * preferences. onCreate hooks one inner adapter up as both the grid's data source and its click
 * handler, then runs loadTheme and loadCategories. Those two methods fill the fields the adapter
 * reads (the categories list, labelColor and cellColor) and then tell it to redraw. Tapping a cell
 * opens AppListActivity for that list. A new intent can restart the whole process or reload the
 * theme, and otherwise reloads the categories.
 */
package com.ixberen.applauncherfree;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberen.applauncher.AdvanceShortcutsActivity;
import com.ixberen.applauncher.AppLauncherApplication;
import com.ixberen.applauncher.AppLauncherSettings;
import com.ixberen.applauncher.AppListActivity;
import com.ixberen.applauncher.AppService;
import com.ixberen.applauncher.QuickLaunchSettings;
import com.ixberen.applauncher.ThemeSettings;
import com.ixberen.applauncher.libs.AppList;
import com.ixberen.applauncher.libs.AppUtils;
import com.ixberen.util.AdHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: a grid of the categories (and the custom lists when enabled), themed from the
 * drawer preferences.
 */
public class AppLauncherActivity extends Activity {
	private GridView gridView;
	private CategoryGridAdapter adapter;
	private List categories = new ArrayList();
	/**
	 * Both colour defaults equal the preference defaults loadTheme falls back to, so the cells
	 * look the same before and after the preferences are read.
	 */
	private int labelColor = 0xffffffff;
	private int cellColor = 0xe5565555;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Inflates main_free, whose grid shows the categories.
	    setContentView(R.layout.main_free);
		gridView = (GridView) findViewById(R.id.gridView);
		// The adapter must exist before loadTheme runs, because loadTheme ends by calling
		// adapter.notifyDataSetChanged.
		adapter = new CategoryGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(adapter);
		loadTheme();
		loadCategories();
		// AppService is started only while the database holds zero apps. The categories loaded
		// just above come from whatever the database already held.
		if (AppLauncherApplication.appDatabase.countApps() == 0)
			startService(new Intent(this, AppService.class));
	}

	void loadTheme() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Drawable background = null;
		// The saved wallpaper is used only when pref_background is on and the bitmap loads.
		// Otherwise the solid main colour is the background.
		if (prefs.getBoolean("pref_background", false)) {
			Bitmap wallpaper = AppUtils.loadBitmap(this, "wallpaper.png");
			if (wallpaper != null)
				background = new BitmapDrawable(getResources(), wallpaper);
		}
		if (background == null)
			background = new ColorDrawable(prefs.getInt("pref_drawer_main_color", 0xe5303030));
		AdHelper.setBackground(gridView, background);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.setBackgroundDrawable(new ColorDrawable(prefs.getInt("pref_drawer_base_color", 0xe5a4bf27)));
		// The legacy layout forces a single column. Otherwise pref_layout is stored as a string
		// and parsed, so "4" gives four columns, and a non-numeric value would make
		// Integer.valueOf throw NumberFormatException.
		if (prefs.getBoolean("pref_legacy_layout", false))
			gridView.setNumColumns(1);
		else
			gridView.setNumColumns(Integer.valueOf(prefs.getString("pref_layout", "4")));
		labelColor = prefs.getInt("pref_drawer_text_color", 0xffffffff);
		cellColor = prefs.getInt("pref_drawer_minor_color", 0xe5565555);
		// Redrawing makes getView apply the new label and cell colours to the cells already on
		// screen.
		adapter.notifyDataSetChanged();
	}

	void loadCategories() {
		boolean showCustom = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("pref_custom_category", false);
		// Clearing first keeps repeated calls from onNewIntent from adding each list twice.
		categories.clear();
		Cursor cursor = AppLauncherApplication.appDatabase.getCategories();
		while (cursor.moveToNext()) {
			AppList list = AppList.fromCursor(cursor);
			// Predefined lists are always kept, and custom lists are kept only while
			// pref_custom_category is on.
			if (showCustom || list.isPredefined())
				categories.add(list);
		}
		cursor.close();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, R.string.menu_settings);
		menu.add(0, 2, 2, R.string.menu_theme);
		menu.add(0, 3, 3, R.string.menu_quicklaunch);
		menu.add(0, 4, 4, R.string.menu_advance_shortcuts);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class target;
		// The ids 1 to 4 are the item ids given in onCreateOptionsMenu, and each opens one
		// settings screen.
		switch (item.getItemId()) {
		case 1:
			target = AppLauncherSettings.class;
			break;
		case 2:
			target = ThemeSettings.class;
			break;
		case 3:
			target = QuickLaunchSettings.class;
			break;
		case 4:
			target = AdvanceShortcutsActivity.class;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		startActivity(new Intent(this, target));
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("needRestart", false)) {
			// A new process makes the application read locale, icon cache size and icon pack again.
			Intent launch = new Intent(this, AppLauncherActivity.class);
			launch.setAction(Intent.ACTION_MAIN);
			launch.addCategory(Intent.CATEGORY_LAUNCHER);
			// The alarm fires 300 ms after the process kills itself and relaunches this activity
			// as the launcher entry in a new process.
			PendingIntent pending = PendingIntent.getActivity(this, 0, launch, 0);
			((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC,
					System.currentTimeMillis() + 300, pending);
			Process.killProcess(Process.myPid());
		} else if (intent.getBooleanExtra("reloadTheme", false)) {
			loadTheme();
		}
		// Categories are reloaded on every new intent that does not restart the process, whether
		// or not the theme was reloaded.
		loadCategories();
	}

	private class CategoryGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		public int getCount() {
			return categories.size();
		}

		public Object getItem(int position) {
			return categories.get(position);
		}

		public long getItemId(int position) {
			// The list's database id serves as the item id.
			return ((AppList) categories.get(position)).id;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused. Icon, label, text colour and background are all set on
			// every call, so a reused cell never keeps another list's content.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.widget_item, parent, false);
			AppList list = (AppList) categories.get(position);
			((ImageView) convertView.findViewById(R.id.iconView)).setImageBitmap(list.getIcon(AppLauncherActivity.this));
			TextView label = (TextView) convertView.findViewById(R.id.labelText);
			label.setText(list.getLabel(AppLauncherActivity.this));
			label.setTextColor(labelColor);
			convertView.setBackgroundColor(cellColor);
			return convertView;
		}

		public void onItemClick(AdapterView parent, View view, int position, long id) {
			Intent intent = new Intent(AppLauncherActivity.this, AppListActivity.class);
			// Only the list's id is passed on, under the categoryId extra.
			intent.putExtra("categoryId", ((AppList) categories.get(position)).id);
			startActivity(intent);
		}
	}
}
