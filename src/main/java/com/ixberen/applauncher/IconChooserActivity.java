/*
 * Lists installed icon packs in a spinner and, once a real pack is picked, fills the grid with an
 * IconAdapter that also handles clicks on the grid. onCreate queries the activities that answer
 * two theme intent actions and keeps one entry per package. labels and packageNames are filled in
 * the same order, so a spinner position indexes both. Index 0 is a prompt entry with an empty
 * package name, which onItemSelected ignores.
 */
package com.ixberen.applauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IconChooserActivity extends Activity implements AdapterView.OnItemSelectedListener {
	private Spinner spinner;
	private GridView gridView;
	/**
	 * Spinner labels, kept in step with packageNames: entry i of one belongs to entry i of the
	 * other.
	 */
	private List labels = new ArrayList();
	private List packageNames = new ArrayList();
	String selectedPackage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.icon_chooser);
		spinner = (Spinner) findViewById(R.id.iconPackSpinner);		
		gridView = (GridView) findViewById(R.id.gridView);
		spinner.setOnItemSelectedListener(this);
		
		
		// Each action is queried in turn, and the results of both are merged into one list.
		String[] themes = {"com.gau.go.launcherex.theme", "org.adw.launcher.THEMES"};
		labels.add("Choose Icon Pack");
		// The empty name pairs with the prompt label, so selecting position 0 fails the length
		// check in onItemSelected.
		packageNames.add("");
		
		PackageManager packageManager = getPackageManager();
		for (int i = 0; i < themes.length; i++) {
			Intent intent = new Intent(themes[i], null);
			List activities = null;			
			try {
				activities = packageManager.queryIntentActivities(intent, 0);
			} catch (Exception e) {
				e.printStackTrace();			
			}
			
			if (activities != null && activities.size() > 0) {
				Iterator iterator = activities.iterator();
				while (iterator.hasNext()) {
					ResolveInfo resolveInfo = (ResolveInfo)iterator.next();
					ActivityInfo activityInfo = resolveInfo.activityInfo;
					// A package answering both actions is added only once, so the two lists stay
					// the same length.
					if (!packageNames.contains(activityInfo.packageName)) {
						labels.add(resolveInfo.loadLabel(packageManager).toString());
						packageNames.add(activityInfo.packageName);
					}
				}
			}
		}
		ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, labels);
		spinner.setAdapter(spinnerAdapter);
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		selectedPackage = packageNames.get(pos).toString();
		// Choosing the prompt entry sets no new adapter, so the grid keeps whatever pack it showed
		// before.
		if (selectedPackage.length() > 0) {
			IconAdapter adapter = new IconAdapter(this, this);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(adapter);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

    @Override
	protected void onResume() {
		super.onResume();	
	}

}
