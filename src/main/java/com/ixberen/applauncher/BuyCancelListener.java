/*
 * Closes the dialog and does nothing else; the activity passed to the constructor is not kept.
 */
package com.ixberen.applauncher;

import android.content.DialogInterface;

public class BuyCancelListener implements DialogInterface.OnClickListener {

	public BuyCancelListener(ThemeSettings activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
