/*
 * Small static utilities: switching the locale of a context's resources, Base64 round trips of
 * text without line breaks, and starting work on a plain thread or on the AsyncTask pool.
 */
package com.ixberen.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.view.View;

import java.util.Locale;

public class AdHelper {

	public static void setLocale(Context ctx, String lang) {
		Locale locale = new Locale(lang);
		// Sets the JVM-wide default locale as well as the configuration of these Resources.
		Locale.setDefault(locale);
		Resources res = ctx.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static String encode(String s) {
		// encode and decode both use the platform default charset, so text survives a round trip
		// on the same device.
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}

	public static String decode(String s) {
		return new String(Base64.decode(s, Base64.NO_WRAP));
	}

	public static void runInBackground(Runnable r) {
		new Thread(r).start();
	}

	/**
	 * Params are passed as null: an empty Object[] would not cast to the task's Void[].
	 */
	public static void execute(AsyncTask task) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
		else
			task.execute((Object[]) null);
	}

	public static void setBackground(View v, Drawable d) {
		v.setBackgroundDrawable(d);
	}

}
