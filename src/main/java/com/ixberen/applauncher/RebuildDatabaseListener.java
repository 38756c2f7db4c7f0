/*
 * Any button starts AppService with a plain intent and no extras; the dialog's button index is not
 * checked.
 */
package com.ixberen.applauncher;

import android.content.DialogInterface;
import android.content.Intent;

public class RebuildDatabaseListener implements DialogInterface.OnClickListener {
	private AppLauncherSettings activity;

	public RebuildDatabaseListener(AppLauncherSettings activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.startService(new Intent(activity, AppService.class));
	}
}
