// Stands in for the licence server's client, which is not rebuilt here, so every check is refused.
package com.ixberen.applauncher.libs;

import android.content.Context;

import com.ixberen.applauncher.LicenseCheckCallback;

public class LicenseChecker {
	private LicenseCheckCallback callback;

	public LicenseChecker(Context context, LicenseCheckCallback callback) {
		this.callback = callback;
	}

	public void check() {
		callback.dontAllow();
	}
}
