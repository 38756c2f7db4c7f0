/*
 * Fills a grid with one cell per app row of the cursor, showing the app's icon and label in the
 * activity's labelColor. The label also takes the app-wide text size when that size is positive. A
 * click in selector mode hands the row's id back to the caller as "appId" with RESULT_OK. Outside
 * selector mode the click launches the app. Both paths then close the activity.
 */
package com.ixberen.applauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberen.applauncher.libs.AppEntry;

/**
 * Icon and label cells of a category's apps; a tap launches the app, or returns it in selector mode.
 */
public class AppGridAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {
	/**
	 * The list activity whose labelColor and selectorMode the cells and clicks read, and which
	 * receives the result.
	 */
	private AppListActivity activity;

	public AppGridAdapter(Context ctx, AppListActivity activity, Cursor c, boolean autoRequery) {
		super(ctx, c, autoRequery);
		this.activity = activity;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the grid adds the returned view itself.
		return LayoutInflater.from(context).inflate(R.layout.widget_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		AppEntry entry = AppEntry.fromCursor(cursor);
		((ImageView) view.findViewById(R.id.iconView)).setImageBitmap(entry.getIcon(context));
		TextView label = (TextView) view.findViewById(R.id.labelText);
		label.setText(entry.label);
		label.setTextColor(activity.labelColor);
		// A size of zero or less keeps the text size from the layout.
		if (AppLauncherApplication.textSize > 0)
			label.setTextSize(AppLauncherApplication.textSize);
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (activity.selectorMode) {
			Intent result = new Intent();
			// CursorAdapter supplies the row's _id column as the item id, so the caller gets the
			// app's database id.
			result.putExtra("appId", id);
			activity.setResult(Activity.RESULT_OK, result);
		} else {
			// getItem moves the adapter's cursor to this position and returns it, so fromCursor
			// reads the tapped row.
			AppEntry.fromCursor((Cursor) getItem(position)).launch(activity);
		}
		// Runs after both branches, so the activity closes after a pick and after a launch.
		activity.finish();
	}
}
