/*
 * Shows a grid of apps in one of two modes: a panel docked to the screen edge set in
 * pref_quicklaunch, or a selector that fills the window. Launcher mode is selector mode that also
 * reads a list of ids or a list name. onCreate sizes and flags the window and attaches a
 * QuickLaunchAdapter that starts with no cursor. Each onResume loads the apps again through
 * LoadAppsTask, and onStop closes the cursor. In panel mode, a touch outside the panel or a touch
 * released on the activity's own view finishes the activity.
 */
package com.ixberen.applauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.ixberen.util.AdHelper;
import com.ixberen.util.DebugLog;
import com.ixberen.applauncher.libs.AppList;

public class QuickLaunchActivity extends Activity {
	private String edgePref;
	private GridView gridView;	
	QuickLaunchAdapter adapter;
	Cursor cursor = null;
	AppList appList = null;
	String listName = null;
	private String label = null;
	String listIds = null;
	boolean selectorMode = false;
	boolean launcherMode = false;
	int labelColor = Color.WHITE;
	private AppList appCache = null;
	/**
	 * Panel thickness in pixels. QuickLaunchService overwrites it from the screen density, so 200
	 * is used only until that service has run.
	 */
	public static int iconSize = 200;

	private void loadApps() {
		AdHelper.execute(new LoadAppsTask(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Intent intent = getIntent();
		selectorMode = intent.getBooleanExtra("selector", false);
		launcherMode = intent.getBooleanExtra("launcher", false);
		// Launcher mode forces selector mode. listIds takes precedence over the list name, and a
		// label is read only when one of the two is present.
		if (launcherMode) {
			selectorMode = true;
			listIds = intent.getStringExtra("listIds");
			if (listIds != null) {
				DebugLog.log("listIds:" + listIds);
				label = intent.getStringExtra("label");
			} else {
				listName = intent.getStringExtra("list");
				if (listName != null){
					DebugLog.log("list:" + listName);
					label = intent.getStringExtra("label");
				}
			}
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quick_launch);
		gridView = (GridView) findViewById(R.id.gridView);
		if (!selectorMode){
			edgePref = prefs.getString("pref_quicklaunch", "Disabled");
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// contains also matches the "Bottom-Left" and "Top-Left" corners, so they dock left.
			// "Top-Right" matches none of the tests and falls through to the right-hand branch.
			if (edgePref.contains("Left")) {
				overridePendingTransition(R.anim.quick_launch_in, R.anim.quick_launch_out);
				params.gravity = Gravity.LEFT;
				params.width = iconSize;
			} else if (edgePref.equals("Bottom")) {
				overridePendingTransition(R.anim.quick_launch_bottom_in, R.anim.quick_launch_bottom_out);
				params.gravity = Gravity.BOTTOM;
				// A horizontal panel is twice as tall as a vertical one is wide; with an iconSize
				// of 200 it is 400 pixels high.
				params.height = iconSize * 2;
				gridView.setNumColumns(GridView.AUTO_FIT);
			} else if (edgePref.equals("Top")) {
				overridePendingTransition(R.anim.quick_launch_top_in, R.anim.quick_launch_top_out);
				params.gravity = Gravity.TOP;
				params.height = iconSize * 2;
				gridView.setNumColumns(GridView.AUTO_FIT);
			} else {
				overridePendingTransition(R.anim.quick_launch_right_in, R.anim.quick_launch_right_out);
				params.gravity = Gravity.RIGHT;
				params.width = iconSize;
			}
			window.setAttributes(params);
			// NOT_TOUCH_MODAL passes touches outside the panel to the windows behind it, and
			// WATCH_OUTSIDE_TOUCH still reports them as ACTION_OUTSIDE, so onTouchEvent can close
			// the panel.
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		}
		DebugLog.log("Quick Launched");
		if (selectorMode)
			gridView.setNumColumns(GridView.AUTO_FIT);
		// The adapter begins with a null cursor; apps are loaded only in onResume.
		adapter = new QuickLaunchAdapter(this, this, cursor, false);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(adapter);
		registerForContextMenu(gridView);
		labelColor = prefs.getInt("pref_quicklaunch_label", Color.WHITE);		
		AdHelper.setBackground(gridView, new ColorDrawable(prefs.getInt("pref_quicklaunch_bg", 0xFF303030)));	
	}

	@Override
	protected void onPause() {
		super.onPause();
		// edgePref is set only when selectorMode is false, so this guard keeps it from being read
		// while null.
		if (!selectorMode ) {
			if (edgePref.contains("Left")) {
				overridePendingTransition(R.anim.quick_launch_in, R.anim.quick_launch_out);
			} else if (edgePref.equals("Bottom")) {
				overridePendingTransition(R.anim.quick_launch_bottom_in, R.anim.quick_launch_bottom_out);
			} else if (edgePref.equals("Top")) {
				overridePendingTransition(R.anim.quick_launch_top_in, R.anim.quick_launch_top_out);
			}else {
				overridePendingTransition(R.anim.quick_launch_right_in, R.anim.quick_launch_right_out);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadApps();
	}
	
	@Override
	protected void onStop() { 
		super.onStop();		
		// Closing the cursor here is safe because onResume reloads the apps before the grid is
		// shown again.
		if (cursor != null)
			cursor.close();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int action = event.getAction();
		// An ACTION_UP reaches this method only if no child view used the touch, so taps on empty
		// space also close the activity.
		if (action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_UP) {
			finish();
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				
	}
}
