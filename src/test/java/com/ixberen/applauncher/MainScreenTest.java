/*
 * Exercises the main category grid and AppListActivity, the popup that lists the apps of one
 * category. Setup installs the sample apps and runs RebuildAppsTask directly on the test thread,
 * so the database is full before any screen opens; each opened popup is then polled until its
 * adapter is set. The tests cover grid navigation, theme reload and restart through new intents,
 * launching, label layout, context menu actions, and bad or selector extras.
 */
package com.ixberen.applauncher;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.*;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.ixberen.applauncherfree.AppLauncherActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

/** Main screen, the category popup and its app actions. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	Application ctx = RuntimeEnvironment.getApplication();
	SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
	/**
	 * Stands for a long press on position 0 with id 0; menu() hands it to every context item.
	 */
	ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, 0);

	@Before
	public void setUp() {
		Apps.installSamples();
		// Calling run() directly, not through the service, means the rebuild is finished before
		// each test body starts.
		new RebuildAppsTask(ctx, buildService(AppService.class).create().get()).run();
	}

	long id(String n) {
		return AppLauncherApplication.appDatabase.getCategoryByName(n).id;
	}

	Intent next() {
		return shadowOf(ctx).getNextStartedActivity();
	}

	AppListActivity start(Intent i) {
		return buildActivity(AppListActivity.class, i).setup().get();
	}

	AppListActivity open(String n, boolean sel) throws Exception {
		AppListActivity a = start(new Intent().putExtra("categoryId", id(n)).putExtra("selector", sel));
		// The popup sets its adapter later; waitFor idles the main looper until the adapter
		// exists.
		Apps.waitFor(() -> a.adapter != null);
		return a;
	}

	void menu(AppListActivity a, int id) {
		// RoboMenuItem carries no menu info by default, so the override supplies the position 0
		// info that the activity reads.
		a.onContextItemSelected(new RoboMenuItem(id) {
			public ContextMenuInfo getMenuInfo() { return info; }
		});
	}

	@Test
	public void mainScreenOpensGamesRepaintsRestarts() {
		ActivityController<AppLauncherActivity> c = buildActivity(AppLauncherActivity.class).setup();
		GridView grid = c.get().findViewById(R.id.gridView);
		// Position 2 of the grid is Games, after All and Frequent.
		grid.performItemClick(null, 2, 0);
		Intent i = next();
		assertEquals(AppListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(id("GAMES"), i.getLongExtra("categoryId", 0));
		p.edit().putInt("pref_drawer_main_color", 0xff112233).commit();
		// reloadTheme must reapply the drawer colour to the existing grid, and needRestart must
		// kill the process.
		c.newIntent(new Intent().putExtra("reloadTheme", true));
		assertEquals(0xff112233, ((ColorDrawable) grid.getBackground()).getColor());
		c.newIntent(new Intent().putExtra("needRestart", true));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void popupLaunchesAppThenFrequent() throws Exception {
		// The label colour preference must reach each cell's text; launching the single game
		// closes the popup and makes it the only FREQUENT entry.
		p.edit().putInt("pref_grid_label", 0xff00ff00).commit();
		AppListActivity a = open("GAMES", false);
		assertEquals(1, a.adapter.getCount());
		TextView t = a.adapter.getView(0, null, a.gridView).findViewById(R.id.labelText);
		assertEquals(0xff00ff00, t.getCurrentTextColor());
		a.gridView.performItemClick(null, 0, 0);
		assertEquals("com.example.game.Main", next().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(1, open("FREQUENT", false).adapter.getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void popupShowsTwoLineLabelsWhole() throws Exception {
		Apps.install("com.example.card", "Card Duel", ApplicationInfo.CATEGORY_NEWS);
		Apps.install("com.example.orbit", "Orbit Racer", ApplicationInfo.CATEGORY_NEWS);
		// Runs setup again so that the rebuild includes the two NEWS apps installed above.
		setUp();
		AppListActivity a = open("NEWS", false);
		View root = a.getWindow().getDecorView();
		// The window is 480 pixels wide and at most 800 high; both cells must end inside the grid,
		// and the second label must wrap to two lines instead of being cut.
		root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST));
		root.layout(0, 0, 480, root.getMeasuredHeight());
		for (int i = 0; i < 2; i++)
			assertTrue(a.gridView.getChildAt(i).getBottom() <= a.gridView.getHeight());
		assertEquals(2, ((TextView) a.gridView.getChildAt(1).findViewById(R.id.labelText)).getLineCount());
	}

	@Test
	public void appActionsAndStaleEntry() throws Exception {
		AppListActivity a = open("GAMES", false);
		// Items 1 to 4 in turn are uninstall, store page, app details and a shortcut broadcast,
		// which appears in the broadcast list rather than among the started activities.
		for (int i = 1; i < 5; i++)
			menu(a, i);
		assertEquals(Intent.ACTION_DELETE, next().getAction());
		assertEquals("market://details?id=com.example.game", next().getDataString());
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", next().getAction());
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shadowOf(ctx).getBroadcastIntents().get(0).getAction());
		// Once the package is gone, the context menu offers a single item, and choosing it drops
		// the entry from GAMES.
		shadowOf(ctx.getPackageManager()).removePackage("com.example.game");
		ContextMenuBuilder m = new ContextMenuBuilder(a);
		a.onCreateContextMenu(m, a.gridView, info);
		assertEquals(1, m.size());
		menu(a, m.getItem(0).getItemId());
		assertEquals(0, open("GAMES", false).adapter.getCount());
	}

	@Test
	public void badExtrasAndSelector() throws Exception {
		// An unknown category id shows the no-apps toast and finishes.
		Activity a = start(new Intent().putExtra("categoryId", 99L));
		assertEquals(ctx.getString(R.string.toast_no_apps_found), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// A list extra without a category id shows a dialog, and its positive button finishes the
		// activity.
		a = start(new Intent().putExtra("list", "1"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		// In selector mode a click returns RESULT_OK with the clicked app's id instead of
		// launching the app.
		AppListActivity b = open("SOCIAL", true);
		b.gridView.performItemClick(null, 0, b.adapter.getItemId(0));
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		assertEquals(b.adapter.getItemId(0), shadowOf(b).getResultIntent().getLongExtra("appId", 0));
	}
}
