/*
 * Any button of the dialog starts AdvanceShortcutsActivity from the theme settings screen; which
 * button was pressed is not checked.
 */
package com.ixberen.applauncher;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens Advanced shortcuts, where custom lists are made.
 */
public class CustomCategoryOkListener implements DialogInterface.OnClickListener {
	private ThemeSettings activity;

	public CustomCategoryOkListener(ThemeSettings activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, AdvanceShortcutsActivity.class));
	}
}
