/*
 * Opens the store page of this package through an ACTION_VIEW intent, started from the context
 * given at construction. The dialog and the button index are ignored.
 */
package com.ixberen.applauncher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the paid package's Play store page.
 */
public class BuyFullVersionListener implements DialogInterface.OnClickListener {
	private Context ctx;

	public BuyFullVersionListener(Context ctx) {
		this.ctx = ctx;
	}

	public void onClick(DialogInterface dialog, int which) {
		ctx.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.ixberen.applauncher")));
	}
}
