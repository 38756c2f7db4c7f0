package com.ixberen.applauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The host's part in tests: launchable apps in the package manager, and waiting for background work.
 */
public class Apps {

	public static void install(String pkg, String label, int category) {
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pkg;
		app.category = category;
		app.nonLocalizedLabel = label;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = app;
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.installPackage(info);
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		ActivityInfo activity = packageManager.addActivityIfNotPresent(component);
		activity.nonLocalizedLabel = label;
		activity.applicationInfo = app;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(component, filter);
	}

	/** Three apps: a game, a social app and one with no category. */
	public static void installSamples() {
		install("com.example.game", "Space Game", ApplicationInfo.CATEGORY_GAME);
		install("com.example.chat", "Chat", ApplicationInfo.CATEGORY_SOCIAL);
		install("com.example.notes", "Notes", ApplicationInfo.CATEGORY_UNDEFINED);
	}

	/** Runs the main looper until the condition holds: background threads post their results to it. */
	public static void waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.holds(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	public interface Condition {
		boolean holds();
	}
}
