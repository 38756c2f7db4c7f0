/*
 * Covers quick launch: QuickLaunchService adds a floating edge icon to the window manager, a tap
 * on it opens a panel or a chosen target, pickers set that target, and boot starts the service.
 * Preferences drive all of it: changing pref_quicklaunch from settings starts or stops the
 * service, and the action preference picks what a tap launches. Before each test the service's
 * running flag is cleared and the icon is enabled on the right.
 */
package com.ixberen.applauncher;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import com.ixberen.util.AdHelper;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** Quick launch: edge icon service and its tap, panel, pickers, boot. */
@RunWith(RobolectricTestRunner.class)
public class QuickLaunchTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
	ShadowApplication sa = shadowOf(app);
	String Q = "pref_quicklaunch", A = Q + "_action";
	Class S = QuickLaunchService.class, P = QuickLaunchActivity.class, L = AppListActivity.class;

	@Before
	public void reset() {
		// The static flag outlives each test, so it is cleared before the service is created
		// again.
		QuickLaunchService.running = false;
		set(Q, "Right");
	}

	void set(String k, String v) {
		p.edit().putString(k, v).commit();
	}

	long is(Class c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i.getLongExtra("categoryId", 0);
	}

	/**
	 * The newest window view counts as the icon only if it is a FloatingIconView; otherwise this
	 * returns null, as it does after the service removes the icon.
	 */
	View icon() {
		List<View> v = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService("window"))).getViews();
		return v.get(v.size() - 1) instanceof FloatingIconView ? v.get(v.size() - 1) : null;
	}

	/**
	 * Lays the icon out at 40 by 40 and sends a down then an up event (actions 0 and 1) at x and y
	 * 20; returns the activity that the tap started, or null.
	 */
	Intent tap(float x) {
		buildService(S).create();
		View v = icon();
		v.layout(0, 0, 40, 40);
		for (int a = 0; a < 2; a++)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x, 20, 0));
		return sa.getNextStartedActivity();
	}

	GridView panel(Class<? extends Activity> c, Intent i) throws Exception {
		GridView g = buildActivity(c, i).setup().get().findViewById(R.id.gridView);
		// Polls until the grid reports items.
		Apps.waitFor(() -> g.getCount() > 0);
		return g;
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void leftAddsIconAtSizeDisabledRemovesIt() {
		buildActivity(QuickLaunchSettings.class).setup();
		set(Q + "_size", "Medium");
		set(Q, "Left");
		// The settings screen reacts to the preference change by starting the service.
		is(S, sa.getNextStartedService());
		QuickLaunchService s = buildService(QuickLaunchService.class).create().get();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon().getLayoutParams();
		assertEquals(Gravity.LEFT | Gravity.CENTER, lp.gravity);
		// The window is half as wide as the icon bitmap; at xhdpi the Medium size is 144 pixels.
		assertEquals(s.icon.getWidth() / 2, lp.width);
		assertEquals(144, QuickLaunchActivity.iconSize);
		set(Q, "Disabled");
		is(S, sa.getNextStoppedService());
		s.onDestroy();
		assertNull(icon());
	}

	@Test
	public void bootStartsServiceWhenEnabled() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		new IntentReceiver().onReceive(app, boot);
		is(S, sa.getNextStartedService());
		set(Q, "Disabled");
		new IntentReceiver().onReceive(app, boot);
		assertNull(sa.getNextStartedService());
	}

	@Test
	public void tapOpensColouredPanelWhoseCategoryOpens() throws Exception {
		p.edit().putInt(Q + "_bg", 0xFF112233).putInt(Q + "_label", -65536).commit();
		// x 60 lies outside the 40-pixel icon, so nothing starts; x 20 opens the panel.
		assertNull(tap(60));
		Intent i = tap(20);
		is(P, i);
		GridView g = panel(P, i);
		assertEquals(0xFF112233, ((ColorDrawable) g.getBackground()).getColor());
		View cell = g.getAdapter().getView(2, null, g);
		assertEquals(-65536, ((TextView) cell.findViewById(R.id.labelText)).getCurrentTextColor());
		g.performItemClick(cell, 2, g.getItemIdAtPosition(2));
		// The third panel cell opens the app list for category id 3.
		assertEquals(3, is(L, sa.getNextStartedActivity()));
	}

	/**
	 * Choosing an action must open the given picker in selector mode; after the picker returns
	 * RESULT_OK (-1) with the picked id, the next tap must launch that choice.
	 */
	Intent pick(ShadowActivity s, String choice, Class c, String k, long v) {
		set(A, choice);
		Intent i = s.getNextStartedActivity();
		is(c, i);
		assertTrue(i.getBooleanExtra("selector", false));
		s.receiveResult(i, -1, new Intent().putExtra(k, v));
		return tap(20);
	}

	@Test
	public void appAndCategoryPickersSetTheTap() {
		AppLauncherApplication.appDatabase.putApp("x", "x.Main", "X", "GAMES");
		ShadowActivity s = shadowOf(buildActivity(QuickLaunchSettings.class).setup().get());
		// App id 1 is the X row just inserted, so a tap launches x/x.Main.
		assertEquals("x/x.Main", pick(s, "App", AppListOldActivity.class, "appId", 1).getComponent().flattenToString());
		assertEquals(7, is(L, pick(s, "Category", QuickLaunchActivity2.class, "categoryId", 7)));
	}

	@Test
	public void selectorReturnsIdAndShortcutShowsItsLists() throws Exception {
		GridView g = panel(QuickLaunchActivity2.class, new Intent().putExtra("selector", true));
		g.performItemClick(null, 2, g.getItemIdAtPosition(2));
		assertEquals(3, shadowOf((Activity) g.getContext()).getResultIntent().getLongExtra("categoryId", 0));
		// A launcher shortcut lists only the encoded category ids, in the given order.
		g = panel(P, new Intent().putExtra("launcher", true).putExtra("listIds", AdHelper.encode("3,7,")));
		assertEquals(2, g.getCount());
		assertEquals(7, g.getItemIdAtPosition(1));
	}

	@Test
	public void slotWithoutDataFallsBackToPanel() {
		for (String a : new String[] { "App", "Category" }) {
			set(A, a);
			is(P, tap(20));
		}
	}
}
