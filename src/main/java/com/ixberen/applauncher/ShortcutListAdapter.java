/*
 * Shows one checkbox per row of the current cursor. The row is read as an AppList when the
 * activity's mode is 0 or 2, and as an AppEntry otherwise. A box starts checked when an item with
 * the same id is already in the matching selection list. Clicks add the row's object or remove the
 * entry with that id, so the activity's two lists keep the selection across scrolling and new
 * cursors.
 */
package com.ixberen.applauncher;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;

import com.ixberen.applauncher.libs.AppEntry;
import com.ixberen.applauncher.libs.AppList;

import java.util.List;

/**
 * Checkbox rows of categories (modes 0 and 2) or apps; a click adds or removes the row's item in
 * the activity's selection.
 */
public class ShortcutListAdapter extends CursorAdapter {
	private AdvanceShortcutsActivity activity;

	public ShortcutListAdapter(Context ctx, AdvanceShortcutsActivity activity, Cursor c, boolean autoRequery) {
		super(ctx, c, autoRequery);
		this.activity = activity;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new CheckBox(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CheckBox checkBox = (CheckBox) view;
		// Captured for each bind. Rebinding a recycled view sets a new listener that holds the new
		// row's values.
		final Object item;
		final long id;
		final List selected;
		if (activity.mode == 0 || activity.mode == 2) {
			AppList list = AppList.fromCursor(cursor);
			checkBox.setText(list.getLabel(context));
			item = list;
			id = list.id;
			selected = activity.selectedCategories;
		} else {
			AppEntry entry = AppEntry.fromCursor(cursor);
			checkBox.setText(entry.label);
			item = entry;
			id = entry.id;
			selected = activity.selectedApps;
		}
		// Matched by id, not by object, because each bind builds a new AppList or AppEntry from
		// the cursor.
		checkBox.setChecked(indexOf(selected, id) >= 0);
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isChecked already holds the new state when onClick runs.
				if (((CheckBox) v).isChecked())
					selected.add(item);
				else
					selected.remove(indexOf(selected, id));
			}
		});
	}

	/**
	 * Linear scan by id. Anything that is not an AppList is cast to AppEntry, so the list must
	 * hold only these two types.
	 */
	private static int indexOf(List list, long id) {
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			long itemId = o instanceof AppList ? ((AppList) o).id : ((AppEntry) o).id;
			if (itemId == id)
				return i;
		}
		return -1;
	}
}
