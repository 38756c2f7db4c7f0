/*
 * Checks how the app database is filled and kept current: a full rebuild by AppService, single
 * package events through IntentReceiver, category mapping from ApplicationInfo, and the FREQUENT
 * list. Each test installs its own fake packages, starts the service, waits until
 * AppService.isRunning is false, and then reads lists back as label-plus-launch-count strings.
 */
package com.ixberen.applauncher;

import static android.content.Intent.*;
import static android.content.pm.ApplicationInfo.*;
import static com.ixberen.applauncher.AppLauncherApplication.appDatabase;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;

import com.ixberen.applauncherfree.AppLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app list: first fill, rebuild, package events, categories, FREQUENT. */
@RunWith(RobolectricTestRunner.class)
public class AppListDataTest {
	android.app.Application app = RuntimeEnvironment.getApplication();

	/**
	 * Starts AppService with the given intent and idles the main looper until the service reports
	 * it has stopped, so the database can be read straight after.
	 */
	static void run(Intent i) throws Exception {
		Robolectric.buildService(AppService.class, i).create().startCommand(0, 1);
		Apps.waitFor(() -> !AppService.isRunning);
	}

	/**
	 * Joins each row of the named category as label, launch count and a semicolon, in cursor
	 * order; a game launched once gives "Space Game1;", and an empty category gives "".
	 */
	static String names(String list) {
		Cursor c = appDatabase.getApps(appDatabase.getCategoryByName(list));
		String s = "";
		while (c.moveToNext())
			s += c.getString(c.getColumnIndex("label")) + c.getInt(c.getColumnIndex("launches")) + ";";
		c.close();
		return s;
	}

	/**
	 * Calls the receiver directly with a package: URI and EXTRA_REPLACING, as the system would for
	 * an install, update or uninstall.
	 */
	void receive(String action, String pkg, boolean replacing) {
		new IntentReceiver().onReceive(app,
				new Intent(action, Uri.parse("package:" + pkg)).putExtra(EXTRA_REPLACING, replacing));
	}

	@Test
	public void firstStartFillsCategories() throws Exception {
		Apps.installSamples();
		Robolectric.buildActivity(AppLauncherActivity.class).setup();
		// Opening the main screen on first start must have queued AppService; the test runs that
		// exact intent.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AppService.class.getName(), service.getComponent().getClassName());
		run(service);
		// Notes has no category, so it lands in OTHERS with the launcher's own package; ALL holds
		// all four apps, ordered by label.
		assertEquals("Space Game0;|Chat0;|App Launcher0;Notes0;|App Launcher0;Chat0;Notes0;Space Game0;",
				names("GAMES") + "|" + names("SOCIAL") + "|" + names("OTHERS") + "|" + names("ALL"));
	}

	@Test
	public void rebuildPostsThenCancelsNotification() throws Exception {
		Apps.installSamples();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// While this block holds the appDatabase monitor, notification 200 must already be posted;
		// after the block ends and the service stops, it must be cancelled.
		synchronized (appDatabase) {
			Robolectric.buildService(AppService.class, new Intent()).create().startCommand(0, 1);
			assertNotNull(shadowOf(nm).getNotification(200));
		}
		Apps.waitFor(() -> !AppService.isRunning);
		assertNull(shadowOf(nm).getNotification(200));
	}

	@Test
	public void packageAddedAddsAndReplacedKeepsLaunches() throws Exception {
		Apps.install("com.example.map", "Map", CATEGORY_MAPS);
		receive(ACTION_PACKAGE_ADDED, "com.example.map", false);
		run(shadowOf(app).getNextStartedService());
		assertEquals("Map0;", names("MAPS"));
		android.app.Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(201);
		assertEquals("Map was added to Maps", shadowOf(n).getContentText());
		assertEquals(appDatabase.getCategoryByName("MAPS").id, shadowOf(n.contentIntent).getSavedIntent().getLongExtra("categoryId", 0));
		// Map is the only row, so id 1 is Map; its count goes to 1 before the update event.
		appDatabase.addLaunch(1);
		receive(ACTION_PACKAGE_ADDED, "com.example.map", true);
		run(shadowOf(app).getNextStartedService());
		// A replacing add keeps the existing row and its launch count instead of resetting the
		// count to 0.
		assertEquals("Map1;", names("ALL"));
	}

	@Test
	public void packageRemovedDropsUnlessReplacing() throws Exception {
		Apps.installSamples();
		run(new Intent());
		// No service runs here: removal is applied inside onReceive, and a replacing removal
		// leaves Chat in place.
		receive(ACTION_PACKAGE_REMOVED, "com.example.chat", true);
		assertEquals("Chat0;", names("SOCIAL"));
		receive(ACTION_PACKAGE_REMOVED, "com.example.chat", false);
		assertEquals("App Launcher0;Notes0;Space Game0;", names("ALL"));
	}

	@Test
	public void categoryRules() {
		ApplicationInfo info = new ApplicationInfo();
		String s = "";
		for (int c : new int[] { CATEGORY_GAME, CATEGORY_AUDIO, CATEGORY_VIDEO, CATEGORY_IMAGE,
				CATEGORY_SOCIAL, CATEGORY_NEWS, CATEGORY_MAPS, CATEGORY_PRODUCTIVITY, CATEGORY_UNDEFINED }) {
			info.category = c;
			s += RebuildAppsTask.getCategory(info) + " ";
		}
		// info.category is still CATEGORY_UNDEFINED from the last loop pass, so GAMES here comes
		// from FLAG_IS_GAME alone.
		info.flags = FLAG_IS_GAME;
		assertEquals("GAMES AUDIO VIDEO IMAGE SOCIAL NEWS MAPS PRODUCTIVITY OTHERS GAMES",
				s + RebuildAppsTask.getCategory(info));
	}

	@Test
	public void frequentMostLaunchedFirstUpToLimit() throws Exception {
		Apps.installSamples();
		run(new Intent());
		for (long id : new long[] { 1, 2, 2, 3, 3, 3 })
			appDatabase.addLaunch(id);
		// Counts are now 1, 2 and 3 for ids 1 to 3; with a limit of 2, FREQUENT holds only the
		// count 3 and count 2 apps, in that order, and \D+ matches their digit-free labels.
		AppLauncherApplication.appsLimit = 2;
		assertTrue(names("FREQUENT").matches("\\D+3;\\D+2;"));
		appDatabase.resetFrequent();
		assertEquals("", names("FREQUENT"));
	}
}
