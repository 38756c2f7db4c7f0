/*
 * Checks that the application sets up its shared context and icon cache before any screen opens,
 * and that the launcher intent opens a main grid with exactly the eleven predefined categories, in
 * a fixed order.
 */
package com.ixberen.applauncherfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.GridView;

import com.ixberen.applauncher.AppLauncherApplication;
import com.ixberen.applauncher.libs.AppList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts: the application is set up and the main screen shows the predefined categories. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startShowsPredefinedCategories() {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(app, AppLauncherApplication.appContext);
		assertNotNull(AppLauncherApplication.iconCache);
		// The activity is built from the package's own launch intent, the same way the home screen
		// starts it.
		AppLauncherActivity activity = Robolectric.buildActivity(AppLauncherActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		String[] labels = { "All", "Frequent", "Games", "Audio", "Video", "Image", "Social", "News", "Maps",
				"Productivity", "Others" };
		assertEquals(labels.length, grid.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i], ((AppList) grid.getAdapter().getItem(i)).getLabel(activity));
	}
}
