/*
 * Builds a launch intent for the main activity and broadcasts the INSTALL_SHORTCUT action carrying
 * it, the app name and the launcher icon resource. A home screen that handles this broadcast can
 * then add the shortcut. Nothing checks whether any receiver acted on it.
 */
package com.ixberen.applauncher;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixberen.applauncherfree.AppLauncherActivity;

/**
 * Asks the home screen to add a shortcut to the main screen.
 */
public class CreateShortcutConfirmListener implements DialogInterface.OnClickListener {
	private AppLauncherSettings activity;

	public CreateShortcutConfirmListener(AppLauncherSettings activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent shortcutIntent = new Intent(activity, AppLauncherActivity.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		// The icon is passed as a resource reference, which the home screen resolves from this
		// package.
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
		activity.sendBroadcast(intent);
	}
}
