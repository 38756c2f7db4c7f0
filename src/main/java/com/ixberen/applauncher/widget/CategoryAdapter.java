package com.ixberen.applauncher.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;

import com.ixberen.applauncher.libs.AppList;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox rows of categories for the widget configuration, keyed by the list's name.
 */
public class CategoryAdapter extends CursorAdapter {
	private List checkedNames = new ArrayList();

	public CategoryAdapter(Context ctx, CategoryWidgetConfigure activity, Cursor c, boolean autoRequery) {
		super(ctx, c, autoRequery);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// A Checkable row would take its check from the ListView's choice mode, not from checkedNames
		FrameLayout row = new FrameLayout(context);
		row.addView(new CheckBox(context));
		return row;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CheckBox checkBox = (CheckBox) ((ViewGroup) view).getChildAt(0);
		AppList list = AppList.fromCursor(cursor);
		final String name = list.name;
		checkBox.setText(list.getLabel(context));
		checkBox.setChecked(checkedNames.contains(name));
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (((CheckBox) v).isChecked())
					checkedNames.add(name);
				else
					checkedNames.remove(name);
			}
		});
	}

	/** The checked names joined with ";", or null when none is checked. */
	public String getSelectedCategories() {
		if (checkedNames.isEmpty())
			return null;
		return TextUtils.join(";", checkedNames);
	}

	public void selectAll() {
		Cursor cursor = getCursor();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			String name = AppList.fromCursor(cursor).name;
			if (!checkedNames.contains(name))
				checkedNames.add(name);
		}
		notifyDataSetChanged();
	}
}
