/*
 * Robolectric tests of AdvanceShortcutsActivity. Each test installs the paid package and the
 * sample apps, rebuilds the apps table, opens the activity, picks a mode in the type spinner,
 * ticks rows, names the result and presses a button. Outcomes are read from broadcast
 * INSTALL_SHORTCUT intents, by opening the AppListActivity the shortcut targets and listing its
 * apps, or from the activity result. The After hook resets the static isFullVersion flag after
 * each test.
 */
package com.ixberen.applauncher;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;
import com.actionbarsherlock.widget.SearchView;
import com.ixberen.util.AdHelper;
import java.io.*;
import java.lang.reflect.Proxy;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

/** Advanced shortcuts, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class AdvanceShortcutsTest {
	android.app.Application app = RuntimeEnvironment.getApplication();
	AdvanceShortcutsActivity a;

	/** An unreadable picked image. */
	@Implements(MediaStore.Images.Media.class)
	public static class Unreadable {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver r, Uri u) throws IOException { throw new IOException(); }
	}

	@After
	public void unpaid() {
		AppLauncherApplication.isFullVersion = false;
	}

	void start(String action, int mode) throws Exception {
		Apps.install("com.ixberen.applauncher", "Pro", -1);
		Apps.installSamples();
		// run is called directly, so the apps table is filled on the test thread before the
		// activity opens.
		new RebuildAppsTask(app, Robolectric.buildService(AppService.class).create().get()).run();
		a = Robolectric.buildActivity(AdvanceShortcutsActivity.class, new Intent(action)).setup().get();
		((Spinner) a.findViewById(R.id.typeSpinner)).setSelection(mode);
		// Odd modes show five rows, as many apps as the full list at 746 holds; even modes show
		// eleven, the number of categoryNames keys.
		rows(mode % 2 > 0 ? 5 : 11);
	}

	void rows(int n) throws Exception {
		Apps.waitFor(() -> a.adapter.getCount() == n);
		// The assert repeats the wait condition so that a failure reports the actual count.
		assertEquals(n, a.adapter.getCount());
	}

	void make(String name, int button, int... rows) {
		// Each click toggles a row, so clicking the same row twice leaves it unticked.
		for (int r : rows) a.adapter.getView(r, null, null).performClick();
		a.shortcutNameText.setText(name);
		a.findViewById(button).performClick();
		// A category icon file named after the shortcut is written only in modes above 0.
		assertEquals(a.mode > 0, new File(app.getExternalFilesDir(null), "category/" + name + ".png").exists());
	}

	Intent sent(Class c) {
		// Takes the oldest broadcast, so successive calls consume the shortcuts in the order they
		// were sent.
		Intent i = shadowOf(app).getBroadcastIntents().remove(0), s = i.getParcelableExtra(EXTRA_SHORTCUT_INTENT);
		assertTrue(i.getAction().endsWith("INSTALL_SHORTCUT"));
		assertEquals(c.getName(), s.getComponent().getClassName());
		return s;
	}

	String popup() throws Exception {
		AppListActivity l = Robolectric.buildActivity(AppListActivity.class, sent(AppListActivity.class)).setup().get();
		Apps.waitFor(() -> l.cursor != null);
		String r = "";
		// Joins column 3 of each row, which holds the app names here, each followed by ";".
		for (int i = 0; l.cursor.moveToPosition(i); i++) r += l.cursor.getString(3) + ";";
		return r;
	}

	@Test
	public void categories() throws Exception {
		start(null, 0);
		make("g", R.id.createShortcutBtn, 2);
		assertEquals("Space Game;", popup());
		start(null, 0);
		make("t", R.id.createShortcutBtn, 2, 6);
		// Two ticked categories give a QuickLaunchActivity shortcut whose listIds extra is the
		// Base64 of "3,7,", every id followed by a comma.
		assertEquals("3,7,", AdHelper.decode(sent(QuickLaunchActivity.class).getStringExtra("listIds")));
	}

	@Test
	@Config(shadows = Unreadable.class)
	public void storedLists() throws Exception {
		start(null, 2);
		ImageView v = (ImageView) a.findViewById(R.id.iconButton);
		Object old = v.getDrawable();
		v.performClick();
		assertEquals(ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
		// A result without a bitmap extra leaves the icon as it was, because the shadowed image
		// read fails.
		a.onActivityResult(0, -1, new Intent());
		assertSame(old, v.getDrawable());
		a.onActivityResult(0, -1, new Intent().putExtra("bitmap", ((BitmapDrawable) old).getBitmap()));
		assertNotSame(old, v.getDrawable());
		make("m", R.id.createShortcutBtn, 0, 2);
		assertEquals("App Launcher;Chat;Notes;Pro;Space Game;", popup());
		start(null, 1);
		// Row 1 is clicked twice and cancels out, so only row 2, Notes, ends up in the list.
		make("p", R.id.createShortcutBtn, 1, 1, 2);
		assertEquals("Notes;", popup());
		start(null, 3);
		// No rows are ticked; the filter text alone decides which three apps the list shows.
		a.packageFilter.setText("exam");
		make("f", R.id.createShortcutBtn);
		assertEquals("Chat;Notes;Space Game;", popup());
	}

	@Test
	public void listOnly() throws Exception {
		start(null, 1);
		make("l", R.id.createGroupBtn, 1);
		// The group button stores the list without broadcasting any shortcut.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void createShortcutAction() throws Exception {
		start(ACTION_CREATE_SHORTCUT, 0);
		assertFalse(a.findViewById(R.id.createGroupBtn).isShown());
		make("g", R.id.createShortcutBtn, 2);
		// Under ACTION_CREATE_SHORTCUT the shortcut comes back as an OK result (-1) instead of a
		// broadcast, and the group button is hidden.
		assertEquals(-1, shadowOf(a).getResultCode());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertNotNull(shadowOf(a).getResultIntent().getParcelableExtra(EXTRA_SHORTCUT_INTENT));
	}

	@Test
	public void search() throws Exception {
		start(null, 0);
		Menu m = new RoboMenu();
		a.onCreatePanelMenu(0, m);
		((SearchView) ((ViewGroup) m.findItem(R.id.action_search).getActionView()).getChildAt(0)).setQuery("gam", false);
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		rows(1);
		// No action view
		Object p = Proxy.newProxyInstance(app.getClassLoader(), new Class[] {com.actionbarsherlock.view.Menu.class, com.actionbarsherlock.view.MenuItem.class},
				(o, x, y) -> x.getReturnType().isInstance(o) ? o : x.getReturnType() == boolean.class ? false : null);
		assertTrue(a.onCreateOptionsMenu((com.actionbarsherlock.view.Menu) p));
	}

	@Test
	public void refusal() {
		// Without start the paid package is not installed, so the activity finishes and shows the
		// refusal toast.
		a = Robolectric.buildActivity(AdvanceShortcutsActivity.class).setup().get();
		assertTrue(a.isFinishing());
		assertEquals(app.getString(R.string.toast_license_refused), ShadowToast.getTextOfLatestToast());
	}
}
