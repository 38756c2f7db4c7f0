/*
 * Keeps a floating FloatingIconView over other apps as a system-alert window, placed at the edge
 * named by pref_quicklaunch and shrunk according to pref_quicklaunch_size. If the notification
 * preference is on, it runs in the foreground with an ongoing notification that opens
 * QuickLaunchSettings. It also sets QuickLaunchActivity.iconSize from the screen density. The
 * static running flag tells other components whether the overlay is up. onDestroy removes the view
 * and starts the service again while the preference is not "Disabled", so stopping the service
 * reloads its settings.
 */
package com.ixberen.applauncher;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

public class QuickLaunchService extends Service {

	/**
	 * Set only once the overlay is being built, and cleared in onDestroy; the receiver and the
	 * settings screen read it.
	 */
	public static boolean running = false;
    public static int notificationId = 100;

	private FloatingIconView iconView = null;
	private WindowManager windowManager = null;
	Bitmap icon;
	boolean hideIcon = false;
	/**
	 * Divisor applied to the bitmap's dimensions when the window is sized: 1 keeps full size, 3
	 * gives a third.
	 */
	int scale = 3;
	String edge;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	
	
	// True when value lies strictly between start and end, in either order.
	public static boolean isBetween(double start, double end, double value) {
		// Endpoints are excluded, so when end equals start the result is always false.
		boolean isBetween = false;
		if (end > start) {
			if (value > start && value < end)
				isBetween = true;
		}else{
			if (value > end && value < start)
				isBetween = true;
		}
		return isBetween;	
	}

    @Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		edge = prefs.getString("pref_quicklaunch", "Disabled");
		// When disabled, the service stops at once with no view added and running still false.
		if (edge.equals("Disabled")){
			stopSelf();
		} else { 
			hideIcon = prefs.getBoolean("pref_hide_icon", false);
			running = true;
			icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_launcherwhite);
			iconView = new FloatingIconView(this, this);
			// Small and any unrecognised value keep 3, Medium gives 2, and Large, the default,
			// gives 1.
			scale = 3;
			String qlSize = prefs.getString("pref_quicklaunch_size", "Large");
	        if (qlSize.equals("Small"))
	        	scale = 3;
	        else if (qlSize.equals("Medium"))
	        	scale = 2;
			else if (qlSize.equals("Large"))
				scale = 1;

			// The window starts at the bitmap's pixel size and is shrunk below by integer
			// division.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					icon.getWidth(), icon.getHeight(),
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			// Side edges shrink only the width and top or bottom edges only the height, while
			// corners shrink both. For example, a 90x90 bitmap at Small on Bottom-Left gives a
			// 30x30 window, and on Left gives 30x90.
			if (edge.equals("Left")){
				params.gravity = Gravity.LEFT | Gravity.CENTER;
				params.width = params.width/ scale;
			} else if (edge.equals("Top")){
				params.gravity = Gravity.TOP | Gravity.CENTER;
				params.height = params.height/ scale;
			} else if (edge.equals("Bottom")){
				params.gravity = Gravity.BOTTOM | Gravity.CENTER;
				params.height = params.height/ scale;
			} else if (edge.equals("Bottom-Left")){
				params.gravity = Gravity.BOTTOM | Gravity.LEFT;
				params.height = params.height/ scale;
				params.width = params.width/ scale;
			} else if (edge.equals("Bottom-Right")){
				params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				params.height = params.height/ scale;
				params.width = params.width/ scale;
			} else if (edge.equals("Top-Right")){
				params.gravity = Gravity.TOP | Gravity.RIGHT;
				params.height = params.height/ scale;
				params.width = params.width/ scale;
			} else if (edge.equals("Top-Left")){
				params.gravity = Gravity.TOP | Gravity.LEFT;
				params.height = params.height/ scale;
				params.width = params.width/ scale;
			} else {
				params.gravity = Gravity.RIGHT | Gravity.CENTER;
				params.width = params.width/ scale;
			}				

	        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			windowManager.addView(iconView, params);

            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // The resource value is in density-independent units and is converted to pixels, then
            // rounded up. For example, 80 at density 1.5 gives 120.
            float width = getResources().getInteger(R.integer.quicklaunch_width) * metrics.density;
            QuickLaunchActivity.iconSize = (int) Math.ceil(width);

            if (prefs.getBoolean("pref_quicklaunch_notification", false)) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Intent startIntent = new Intent(this, QuickLaunchSettings.class);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, startIntent, 0);
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setContentIntent(mainPendingIntent)
                        .setOnlyAlertOnce(true)
                        .setOngoing(true)
                        .setContentTitle(getString(R.string.setting_quicklaunch_title))
                        .setContentText(getString(R.string.setting_quicklaunch_summary))
                        .setSmallIcon(R.drawable.ic_stat_launcherwhite);
                // Foreground mode is entered only when the notification preference is on; without
                // it, this is a plain started service.
                startForeground(notificationId, notificationBuilder.build());
            }
		}
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
        // The guard covers the disabled path, where onCreate never added the view.
        if (windowManager != null && iconView != null)
			windowManager.removeView(iconView);
		running = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String edge = prefs.getString("pref_quicklaunch", "Disabled");
        // This restart is what applies new settings: QuickLaunchSettings only stops the service,
        // and the fresh onCreate reads the current preferences.
        if (!edge.equals("Disabled")) {
            Intent startIntent = new Intent(this, QuickLaunchService.class);
            startService(startIntent);
        }
	}

}
