/*
 * Shows the apps of one list in a floating grid window styled from preferences. onCreate builds
 * the window, and then loadCategory reads the intent. A positive categoryId loads a list by id,
 * and otherwise a "category" name is looked up. A legacy "list" extra shows a discontinued notice.
 * The cursor is refreshed in the background by RefreshCursorTask on each resume and new intent,
 * and it is closed on stop. Long-pressing an item builds an AppEntry from the cursor row and
 * offers actions that depend on whether the app is installed.
 */
package com.ixberen.applauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberen.applauncher.libs.AppEntry;
import com.ixberen.applauncher.libs.AppList;
import com.ixberen.util.AdHelper;
import com.ixberen.util.DebugLog;

public class AppListActivity extends Activity {

	GridView gridView;
	Cursor cursor;
	AppList category;
	AppGridAdapter adapter;
	private boolean loaded = false;
	private String listIds = null;
	private String label = null;
	String categoryIds = null;
	boolean selectorMode = false;
	int labelColor = Color.WHITE;
	
	private void setupGrid() {
		// Must precede setContentView, which Android requires for window features, so the custom
		// title can be applied afterwards.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.app_grid);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			overridePendingTransition(R.anim.folder_in, R.anim.folder_out);
		}
		Window window = getWindow();
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.app_grid_title);
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		labelColor = sharedPrefs.getInt("pref_grid_label", Color.WHITE);
		((TextView) window.findViewById(R.id.grid_title)).setTextColor(labelColor);
		Drawable drawable = this.getResources().getDrawable(R.drawable.app_list_margin);
		// The margin drawable is tinted with the saved background colour in MULTIPLY mode. A
		// preset colour is used when none is saved.
		drawable.setColorFilter(
				sharedPrefs.getInt("pref_grid_bg", 0xE2303030),
			    PorterDuff.Mode.MULTIPLY
		);
		window.setBackgroundDrawable(drawable);
		gridView = (GridView) findViewById(R.id.gridView);
		registerForContextMenu(gridView);
	};

	protected void loadCategory() {
		Intent intent = getIntent();
		// The id defaults to 0, and only positive ids are looked up. An id with no stored list
		// shows a toast and closes the grid.
		long id = intent.getLongExtra("categoryId", 0);
		if(id > 0) {
			this.category = AppLauncherApplication.appDatabase.getCategory(id);
			if (this.category == null) {
				Toast.makeText(this, R.string.toast_no_apps_found, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				DebugLog.log("Category:" + this.category.toString());
			}
		} else {
			String categoryName = intent.getStringExtra("category");
			if (categoryName != null) {
				this.category = AppLauncherApplication.appDatabase.getCategoryByName(categoryName);
			}
			// A "list" extra marks an old-style shortcut. The dialog asks the user to recreate it
			// and closes the grid on OK.
			this.listIds = intent.getStringExtra("list");
			this.categoryIds = intent.getStringExtra("categories");
			if (this.listIds != null) {
				showLegacyDialog();
			}
		}
		this.selectorMode = intent.getBooleanExtra("selector", false);
		if(this.category != null) {
			this.setTitle(this.category.getLabel(this));
		} else if (this.listIds != null || this.categoryIds != null) {
			this.label = intent.getStringExtra("label");
		}
		if (this.category != null) {
			((TextView) findViewById(R.id.grid_title)).setText(this.category.getLabel(this));
		} else if (this.label != null) {
			((TextView) findViewById(R.id.grid_title)).setText(this.label);
		}
		findViewById(R.id.more_button)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						view.showContextMenu();
					}
				});
	}

	public void showLegacyDialog() {
		new AlertDialog.Builder(this)
				.setTitle("Legacy Feature Discontinued")
				.setMessage("Please recreate this shortcut. Sorry for the inconvenience.")
				.setPositiveButton(R.string.dialog_button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
	}	

	public void refreshCursor() {
		AdHelper.runInBackground(new RefreshCursorTask(this));
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Positions the shared cursor on the long-pressed row so AppEntry.fromCursor reads that
		// app.
		cursor.moveToPosition(menuInfo.position);
		AppEntry appInfo = AppEntry.fromCursor(cursor);
		switch (item.getItemId()) {
		case 1:
			appInfo.showAppInfo(this);
			break;
		case 2:
			appInfo.createShortcut(this);
			break;
		case 3:
			appInfo.openPlayStore(this);
			break;
		case 4:
			appInfo.uninstall(this);
			break;
		case 5:
			// Removes the entry, then runs onResume to refresh the cursor so the grid drops the
			// item.
			appInfo.remove();
			onResume();
			break;
		case 6:
			appInfo.remove();
			onResume();
			break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setupGrid();
		loadCategory();
	}

	@Override
	public void onCreateContextMenu(ContextMenu ctxMenu, View view,
			ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(ctxMenu, view, contextMenuInfo);
		ctxMenu.setHeaderTitle(R.string.menu_action);
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
		cursor.moveToPosition(adapterContextMenuInfo.position);
		AppEntry appInfo = AppEntry.fromCursor(cursor);
		// Installed apps get info, shortcut and Play options, with uninstall only for non-system
		// apps. An entry whose app is no longer installed offers only removal.
		if(appInfo.isInstalled(this)) {
			ctxMenu.add(0, 1, 1, R.string.menu_app_info);
			ctxMenu.add(0, 2, 2, R.string.menu_create_shortcut);
			ctxMenu.add(0, 3, 3, R.string.menu_google_play_info);
			if(!appInfo.isSystemApp(this)) {
				ctxMenu.add(0, 4, 4, R.string.menu_uninstall);
			}
		} else {
			ctxMenu.add(0, 5, 5, R.string.menu_remove);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so loadCategory reads the new extras instead of the first
		// launch's.
		setIntent(intent);
		loadCategory();
		refreshCursor();
	}


	@Override
	protected void onResume() {
		super.onResume();
		refreshCursor();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closed on stop. refreshCursor on the next resume loads a fresh one.
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		super.onTouchEvent(motionEvent);
		// A finger lift on window area that no child view consumed closes the grid.
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			DebugLog.log("Grid Touch");
			finish();
		}
		return true;
	}

}
