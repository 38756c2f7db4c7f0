/*
 * Checks the theme settings screen and how its choices reach other screens: drawer colour,
 * resetting defaults, wallpaper and shortcut background images picked through activity results,
 * icon packs, theme files and layout numbers. Each test gets a fresh ThemeSettings in t. An image
 * pick is simulated by saving a small bitmap to the cache directory and returning its file URI.
 * Most checks then build the main activity or a preference view to see the stored value applied.
 */
package com.ixberen.applauncher;

import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.content.res.*;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.net.Uri;
import android.preference.*;
import android.util.Xml;
import android.view.*;
import android.widget.*;
import com.ixberen.applauncher.libs.*;
import com.ixberen.applauncherfree.AppLauncherActivity;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.xmlpull.v1.XmlPullParser;

/** Theme settings, colour picker, icon packs and theme files. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
	Context c = RuntimeEnvironment.getApplication();
	SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
	ThemeSettings t = t();
	Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

	ThemeSettings t() { return buildActivity(ThemeSettings.class).setup().get(); }

	void click(String k) { t.onPreferenceTreeClick(t.getPreferenceScreen(), t.findPreference(k)); }

	/**
	 * Writes the 8 by 8 bitmap to a cache file and delivers its URI as a RESULT_OK answer to the
	 * given request code.
	 */
	void pick(int request) {
		String f = c.getCacheDir() + "/p.png";
		AppUtils.saveBitmap(b, f);
		t.onActivityResult(request, RESULT_OK, new Intent().setData(Uri.parse("file://" + f)));
	}

	GridView grid() {
		GridView g = buildActivity(AppLauncherActivity.class).setup().get().findViewById(R.id.gridView);
		// Two zero specs measure unspecified, so the grid works out its columns and background
		// before they are read.
		g.measure(0, 0);
		return g;
	}

	/**
	 * Opens the import/export dialog and picks item i; judging by themeFile, item 0 saves under
	 * the typed name dark, item 1 loads the theme back and item 2 shares the file. Button -1 is
	 * the positive button, and idling the looper lets its work finish.
	 */
	void dialog(int i) {
		click("pref_theme_import_export");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (i == 0) ((EditText) shadowOf(d).getView()).setText("dark");
		d.getButton(-1).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test public void drawerColour() {
		ActivityController<AppLauncherActivity> m = buildActivity(AppLauncherActivity.class).setup();
		p.edit().putInt("pref_drawer_main_color", 5).commit();
		// Leaving settings starts the main screen; delivering that intent as a new intent must
		// repaint the grid in colour 5.
		t.onBackPressed();
		m.newIntent(shadowOf(t).getNextStartedActivity());
		assertEquals(5, ((ColorDrawable) m.get().findViewById(R.id.gridView).getBackground()).getColor());
	}

	@Test public void reset() {
		String[] k = ExportImportListener.THEME_KEYS;
		// The first eight theme keys are set to 1, and reset must restore, key by key, the
		// defaults listed in v.
		for (int i = 0; i < 8; i++) p.edit().putInt(k[i], 1).commit();
		click("pref_theme_reset");
		int[] v = { 0xe2303030, -1, 0xff303030, -1, 0xe5303030, -1, 0xe5565555, 0xe5a4bf27 };
		for (int i = 0; i < 8; i++) assertEquals(v[i], p.getInt(k[i], 0));
	}

	@Test public void wallpaper() {
		p.edit().putBoolean("pref_background", true).commit();
		// Enabling a background image asks for a picture with request code 2; a cancelled result
		// removes the preference again.
		assertEquals(2, shadowOf(t).getNextStartedActivityForResult().requestCode);
		pick(2);
		assertTrue(grid().getBackground() instanceof BitmapDrawable);
		t.onActivityResult(2, RESULT_CANCELED, null);
		assertFalse(p.contains("pref_background"));
	}

	@Test public void shortcutBackground() {
		// Without a custom shortcut background the same bitmap comes back; after a picture is
		// chosen for request 1, a new bitmap is returned.
		assertSame(b, AppUtils.prepareIcon(c, b));
		p.edit().putString("pref_shortcut_bg", "Custom").commit();
		assertEquals(1, shadowOf(t).getNextStartedActivityForResult().requestCode);
		pick(1);
		assertNotSame(b, AppUtils.prepareIcon(c, b));
	}

	@Test public void iconPack() {
		String k = "com.example.pack";
		Apps.install(k, "Pack", 0);
		// The ADW themes action is what marks this package as an icon pack.
		shadowOf(c.getPackageManager()).addIntentFilterForActivity(new ComponentName(k, k + ".Main"), new IntentFilter("org.adw.launcher.THEMES"));
		// The pack's resources resolve names in this app's package, and getXml returns a two-item
		// appfilter; a dynamic proxy forwards each XmlResourceParser call to the plain pull
		// parser, which is not an XmlResourceParser itself.
		ShadowPackageManager.resources.put(k, new Resources(c.getAssets(), null, null) {
			public int getIdentifier(String n, String t, String p) { return super.getIdentifier(n, t, c.getPackageName()); }

			public XmlResourceParser getXml(int id) {
				XmlPullParser x = Xml.newPullParser();
				try { x.setInput(new StringReader("<r><item component='ComponentInfo{a/c}' drawable='a'/><item component='ComponentInfo{a/b}' drawable='ic_launcher'/></r>")); } catch (Exception e) {}
				return (XmlResourceParser) Proxy.newProxyInstance(c.getClassLoader(), new Class[] {XmlResourceParser.class}, (o, m, a) -> m.invoke(x, a));
			}
		});
		assertEquals("Pack", ((ListPreference) t().findPreference("pref_icon_pack")).getEntries()[1]);
		IconChooserActivity a = buildActivity(IconChooserActivity.class).setup().get();
		((Spinner) a.findViewById(R.id.iconPackSpinner)).setSelection(1);
		// Selecting the pack at index 1 fills the chooser once the looper runs.
		ShadowLooper.idleMainLooper();
		GridView g = a.findViewById(R.id.gridView);
		assertEquals("ic_launcher", g.getAdapter().getItem(0));
		g.performItemClick(null, 0, 0);
		Bitmap i = shadowOf(a).getResultIntent().getParcelableExtra("bitmap");
		AppUtils.loadIconPack(c, k);
		AppEntry e = new AppEntry();
		e.packageName = "a";
		e.className = "b";
		// The bitmap the chooser returned must equal the icon that the loaded pack gives component
		// a/b, which maps to ic_launcher.
		assertTrue(i.sameAs(e.getIcon(c)));
	}

	@Test public void themeFile() {
		p.edit().putInt("pref_grid_bg", 7).commit();
		dialog(0);
		p.edit().putInt("pref_grid_bg", 5).commit();
		dialog(1);
		// Importing brings 7 back, and the preference's colour swatch must show it too.
		assertEquals(7, p.getInt("pref_grid_bg", 0));
		View v = t.findPreference("pref_grid_bg").getView(null, new LinearLayout(t));
		assertEquals(7, ((ColorDrawable) ((ViewGroup) v.findViewById(android.R.id.widget_frame)).getChildAt(0).getBackground()).getColor());
		dialog(2);
		// Sharing starts a chooser that wraps a SEND intent whose stream is the theme_dark.zip
		// file.
		Intent s = shadowOf(t).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, s.getAction());
		assertTrue(s.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/theme_dark.zip"));
	}

	@Test public void layoutLimitTextSize() {
		p.edit().putString("pref_layout", "3").putString("pref_apps_limit", "7").putString("pref_text_size", "9").commit();
		// A listener copies the limit and text size into static fields at once; layout 3 gives
		// three columns until the legacy layout forces one.
		assertEquals(7, AppLauncherApplication.appsLimit);
		assertEquals(9, AppLauncherApplication.textSize, 0);
		assertEquals(3, grid().getNumColumns());
		p.edit().putBoolean("pref_legacy_layout", true).commit();
		assertEquals(1, grid().getNumColumns());
	}
}
