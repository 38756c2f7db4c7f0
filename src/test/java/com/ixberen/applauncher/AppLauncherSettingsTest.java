/*
 * Robolectric tests of AppLauncherSettings. click performs a preference's click, idles the main
 * looper and returns the latest dialog; item picks a list entry in that dialog; yes presses its
 * positive button. back reopens the screen, optionally picks an entry, presses Back and reads
 * needRestart from the intent that gets started. The field initializers open a fresh screen for
 * each test and keep the database object current at that moment.
 */
package com.ixberen.applauncher;

import static android.content.Intent.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;

import com.ixberen.applauncher.db.AppDatabase;
import com.ixberen.applauncher.libs.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** The settings screen: each preference it handles, clicked. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherSettingsTest {
	Application app = RuntimeEnvironment.getApplication();
	AppDatabase db = AppLauncherApplication.appDatabase;
	AppLauncherSettings a = open();

	AppLauncherSettings open() {
		return Robolectric.buildActivity(AppLauncherSettings.class).setup().get();
	}

	AlertDialog click(String key) {
		a.findPreference(key).performClick(a.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void item(String key, int i) {
		shadowOf(click(key)).clickOnItem(i);
		ShadowLooper.idleMainLooper();
	}

	void yes(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	boolean back(String key, int i) {
		a = open();
		if (key != null) item(key, i);
		a.onBackPressed();
		// A started intent without the extra counts as not needing a restart.
		return started().getBooleanExtra("needRestart", false);
	}
	@Test
	public void rebuildAsksThenStartsService() {
		AlertDialog d = click("pref_rebuild_db");
		// The dialog alone starts nothing; the service starts only once it is confirmed.
		assertNull(shadowOf(app).getNextStartedService());
		yes(d);
		assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
	@Test
	public void restoreBringsBackBackup() {
		item("pref_backup_restore", 1);
		// Restoring before any backup only shows a toast and starts no service.
		assertEquals("No backup found", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		db.putApp("p", "p.Main", "P", "OTHERS");
		AppList.createFromApps("Mine", asList(db.getApp(1)));
		item("pref_backup_restore", 0);
		// An empty list named "Mine" is added after the backup, so the restore must bring back the
		// backed-up list, which holds one app.
		db.addList("Mine", null);
		item("pref_backup_restore", 1);
		db = AppLauncherApplication.appDatabase;
		assertEquals(1, db.getApps(db.getCategoryByName("Mine")).getCount());
		// The restore also starts the service with import set to true.
		assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("import", false));
	}
	@Test
	public void resetFrequentEmptiesFrequent() {
		db.putApp("p", "p.Main", "P", "OTHERS");
		// One launch puts the app into FREQUENT; the reset then empties it with no dialog to
		// confirm.
		db.addLaunch(1);
		AppList f = db.getCategoryByName("FREQUENT");
		assertEquals(1, db.getApps(f).getCount());
		click("pref_reset_frequent");
		assertEquals(0, db.getApps(f).getCount());
	}
	@Test
	public void createShortcutAsksThenSends() {
		AlertDialog d = click("pref_create_app_shortcut");
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		yes(d);
		Intent i = shadowOf(app).getBroadcastIntents().get(0);
		assertTrue(i.getAction().endsWith("INSTALL_SHORTCUT"));
		// The settings shortcut targets the launcher activity of the free package.
		assertEquals("com.ixberen.applauncherfree.AppLauncherActivity",
				((Intent) i.getParcelableExtra(EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
	}
	@Test
	public void supportOpensMailChooser() {
		click("pref_support");
		Intent i = started();
		assertEquals(ACTION_CHOOSER, i.getAction());
		assertEquals(ACTION_SEND, ((Intent) i.getParcelableExtra(EXTRA_INTENT)).getAction());
	}
	@Test
	public void moreAppsOpensMarketSearch() {
		click("pref_more");
		assertTrue(started().getDataString().startsWith("market://search?q="));
	}
	@Test
	@Config(qualifiers = "fr")
	public void localeOrCacheSizeNeedRestart() {
		// Pressing Back without changing anything asks for no restart.
		assertFalse(back(null, 0));
		assertTrue(back("pref_locale", 0));
		// Picking entry 0 of the locale list asks for a restart and removes the stored pref_locale
		// key.
		assertFalse(a.getPreferenceManager().getSharedPreferences().contains("pref_locale"));
		assertTrue(back("pref_icon_cache_size", 0));
		assertTrue(back("pref_locale", 1));
		assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
		((AppLauncherApplication) app).onCreate();
		// With the fr qualifier, resources stay fr after entry 1 is picked until
		// Application.onCreate runs and switches them to en.
		assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
	}
	@Test
	public void fullVersionOnlyWithPaidPackage() {
		// The check is false until a package of that name is installed.
		assertFalse(AppUtils.checkFullVersion(app));
		Apps.install("com.ixberen.applauncher", "Paid", 0);
		assertTrue(AppUtils.checkFullVersion(app));
	}
}
