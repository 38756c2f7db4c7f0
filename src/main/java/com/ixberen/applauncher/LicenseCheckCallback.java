package com.ixberen.applauncher;

import android.widget.Toast;

/**
 * Answer of the licence check: a refusal tells the user and closes the advanced shortcuts screen.
 */
public class LicenseCheckCallback {
	private AdvanceShortcutsActivity activity;

	public LicenseCheckCallback(AdvanceShortcutsActivity activity) {
		this.activity = activity;
	}

	public void dontAllow() {
		Toast.makeText(activity, R.string.toast_license_refused, Toast.LENGTH_LONG).show();
		activity.finish();
	}
}
