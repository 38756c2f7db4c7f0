/*
 * Tests the category widget. A configure activity lists eleven categories with checkboxes and a
 * column count, and saves them to a preferences file named Widget_ plus the widget id. The widget
 * service draws the chosen categories in rows. The provider restarts the service with all its
 * widget ids on an update and clears the file on delete.
 */
package com.ixberen.applauncher.widget;

import static android.appwidget.AppWidgetManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import com.ixberen.applauncher.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.Arrays;

/** Category widget: configure, draw, update, delete, label order. */
@RunWith(RobolectricTestRunner.class)
public class CategoryWidgetTest {
	Application app = RuntimeEnvironment.getApplication();
	ShadowAppWidgetManager w = shadowOf(getInstance(app));
	ShadowApplication s = shadowOf(app);

	Activity open(int id) {
		return Robolectric.buildActivity(CategoryWidgetConfigure.class, new Intent().putExtra(EXTRA_APPWIDGET_ID, id)).setup().get();
	}

	View at(View v, int i) {
		return ((ViewGroup) v).getChildAt(i);
	}

	/**
	 * Reads the label of cell i in row r of the drawn widget.
	 */
	String label(ViewGroup rows, int r, int i) {
		return "" + ((TextView) at(at(rows, r), i).findViewById(R.id.labelText)).getText();
	}

	@Test
	public void listsAndWarnsWithNone() {
		Activity a = open(7);
		ListView l = a.findViewById(R.id.listView);
		assertEquals(11, l.getCount());
		assertEquals("Games", "" + ((CheckBox) at(at(l, 2), 0)).getText());
		// Saving with nothing checked warns; after Games is checked, an empty column count warns
		// again; the activity stays open and nothing is stored.
		a.findViewById(R.id.saveBtn).performClick();
		assertEquals("Choose categories", ShadowToast.getTextOfLatestToast());
		at(at(l, 2), 0).performClick();
		((EditText) a.findViewById(R.id.numColumnText)).setText("");
		a.findViewById(R.id.saveBtn).performClick();
		assertEquals("Enter the number of columns", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(app.getSharedPreferences("Widget_7", 0).getAll().isEmpty());
	}

	@Test
	public void saveStoresAndDrawsSortedRows() {
		int id = w.createWidget(CategoryWidgetProvider.class, R.layout.widget_list);
		s.clearStartedServices();
		Activity a = open(id);
		// Rows 6, 2 and 3 are Social, Games and Audio, and they are stored in click order.
		for (int i : new int[] {6, 2, 3})
			at(at(a.findViewById(R.id.listView), i), 0).performClick();
		((EditText) a.findViewById(R.id.numColumnText)).setText("2");
		a.findViewById(R.id.saveBtn).performClick();
		SharedPreferences p = app.getSharedPreferences("Widget_" + id, 0);
		assertEquals("SOCIAL;GAMES;AUDIO", p.getString("pref_widget_categories", null));
		assertEquals(2, p.getInt("pref_widget_num_column", 0));
		assertEquals(-1, shadowOf(a).getResultCode());
		assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, 0));
		// Runs the service that the save started; with 2 columns, the three sorted labels fill two
		// rows: Audio and Games, then Social.
		Robolectric.buildService(CategoryWidgetService.class, s.getNextStartedService()).startCommand(0, 1);
		ViewGroup rows = w.getViewFor(id).findViewById(R.id.main_container);
		assertEquals(2, rows.getChildCount());
		assertEquals("AudioGames|Social", label(rows, 0, 0) + label(rows, 0, 1) + "|" + label(rows, 1, 0));
		// Tapping a cell icon opens the app list with the category's name rather than its id.
		at(at(rows, 0), 0).findViewById(R.id.iconView).performClick();
		Intent o = s.getNextStartedActivity();
		assertEquals("com.ixberen.applauncher.AppListActivity", o.getComponent().getClassName());
		assertEquals("AUDIO", o.getStringExtra("category"));
	}

	@Test
	public void selectAllChecksEveryRow() {
		Activity a = open(3);
		a.findViewById(R.id.selectAllBtn).performClick();
		ShadowLooper.idleMainLooper();
		ListView l = a.findViewById(R.id.listView);
		for (int i = 0; i < l.getChildCount(); i++)
			assertTrue(((CheckBox) at(at(l, i), 0)).isChecked());
		// All eleven names come back joined by semicolons.
		assertEquals(11, ((CategoryAdapter) l.getAdapter()).getSelectedCategories().split(";").length);
	}

	@Test
	public void updateRedrawsAll() {
		int[] ids = w.createWidgets(CategoryWidgetProvider.class, R.layout.widget_list, 2);
		s.clearStartedServices();
		// An update that names only one widget still sends both ids to the service.
		new CategoryWidgetProvider().onReceive(app, new Intent(ACTION_APPWIDGET_UPDATE).putExtra(EXTRA_APPWIDGET_IDS, new int[] {ids[0]}));
		assertArrayEquals(ids, s.getNextStartedService().getIntArrayExtra(EXTRA_APPWIDGET_IDS));
	}

	@Test
	public void deleteClearsPreferences() {
		SharedPreferences p = app.getSharedPreferences("Widget_5", 0);
		p.edit().putInt("pref_widget_num_column", 2).commit();
		new CategoryWidgetProvider().onReceive(app, new Intent(ACTION_APPWIDGET_DELETED).putExtra(EXTRA_APPWIDGET_ID, 5));
		assertTrue(p.getAll().isEmpty());
	}

	@Test
	public void labelOrderIgnoresCase() {
		String[] n = {"zeta", "SOCIAL", "ALL", "apple"};
		// The comparator orders these strings regardless of case.
		Arrays.sort(n, new LabelComparator(app));
		assertEquals("[ALL, apple, SOCIAL, zeta]", Arrays.toString(n));
	}
}
