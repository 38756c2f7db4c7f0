/*
 * Binds each category row of the quick launch cursor to an icon and label cell coloured with the
 * activity's labelColor. A click in selector mode, when not in launcher mode, returns the row's id
 * as "categoryId" with RESULT_OK. Otherwise the click opens AppListActivity for that category. The
 * panel finishes in both cases.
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

import com.ixberen.applauncher.libs.AppList;

/**
 * Category cells of the quick launch panel.
 */
public class QuickLaunchAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {
	private QuickLaunchActivity activity;

	public QuickLaunchAdapter(Context ctx, QuickLaunchActivity activity, Cursor c, boolean autoRequery) {
		super(ctx, c, autoRequery);
		this.activity = activity;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.widget_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		AppList list = AppList.fromCursor(cursor);
		((ImageView) view.findViewById(R.id.iconView)).setImageBitmap(list.getIcon(context));
		TextView labelText = (TextView) view.findViewById(R.id.labelText);
		// The label comes from AppList.getLabel with the context, not straight from a column.
		labelText.setText(list.getLabel(context));
		labelText.setTextColor(activity.labelColor);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The adapter's item id is the list's _id.
		if (activity.selectorMode && !activity.launcherMode) {
			Intent result = new Intent();
			result.putExtra("categoryId", id);
			activity.setResult(Activity.RESULT_OK, result);
		} else {
			Intent intent = new Intent(activity, AppListActivity.class);
			intent.putExtra("categoryId", id);
			activity.startActivity(intent);
		}
		// Finishing after startActivity leaves the app list open and removes the panel from the
		// back stack.
		activity.finish();
	}
}
