/*
 * Gates Log.d output on the FLAG_DEBUGGABLE bit of the application info passed to init; until init
 * has run, nothing is logged.
 */
package com.ixberen.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Debug output, written only by a debuggable build.
 */
public class DebugLog {

	private static boolean enabled = false;

	public static void init(ApplicationInfo info) {
		enabled = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void log(Object message) {
		if (enabled)
			Log.d("AppLauncher", String.valueOf(message));
	}

}
