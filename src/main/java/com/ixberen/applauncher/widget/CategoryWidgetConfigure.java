/*
 * Configuration screen shown when a category widget is placed. It lists the categories from the
 * app database with multiple choice and asks for a column count. On Save it stores both in a
 * per-widget preferences file named Widget_<id>, starts CategoryWidgetService for that one widget
 * and returns RESULT_OK with the widget id. The category cursor is opened in onCreate and closed
 * in onDestroy.
 */
package com.ixberen.applauncher.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixberen.applauncher.AppLauncherApplication;
import com.ixberen.applauncher.R;

public class CategoryWidgetConfigure extends Activity implements View.OnClickListener{

	/**
	 * Stays 0 when the intent has no extras, and becomes INVALID_APPWIDGET_ID when the extras lack
	 * the id.
	 */
	private int widgetId;
	private CategoryAdapter categoryAdapter = null;
	private Cursor categoryCursor;
	private ListView categoryList;
	private Button saveButton;
	private EditText numColumnInput;
	private Button selectAllButton;
	private void initViews(){
		// With no categories the views are not looked up and no listeners are set, so the buttons
		// do nothing.
		if (categoryCursor.getCount() > 0) {
            categoryList = (ListView) this.findViewById(R.id.listView);
            saveButton = (Button) this.findViewById(R.id.saveBtn);
            numColumnInput = (EditText) this.findViewById(R.id.numColumnText);
            selectAllButton = (Button) this.findViewById(R.id.selectAllBtn);
            categoryAdapter = new CategoryAdapter(this, this, categoryCursor, false);
            categoryList.setAdapter(categoryAdapter);
            categoryList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            selectAllButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);
		}
	}
	
	/**
	 * Sends a single EXTRA_APPWIDGET_ID, which the service handles in its branch for intents
	 * without an id array.
	 */
	private void startUpdateService(int widgetId){
		Intent service = new Intent(getApplicationContext(), CategoryWidgetService.class);
		service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		startService(service);
	}
	
	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		if (viewId == saveButton.getId()){
			final String categories = categoryAdapter.getSelectedCategories();
			int columns = 0;
			// Blank or non-numeric text, for example "" or "abc", leaves columns at 0, and the
			// check below rejects it.
			try { columns = Integer.valueOf(numColumnInput.getText().toString()); } catch (NumberFormatException e) {}
			// A null result means no category is selected. Then, or with a column count below 1,
			// nothing is saved and the screen stays open.
			if (categories == null){
				Toast.makeText(this, "Choose categories", Toast.LENGTH_SHORT).show();
			} else if (columns < 1){
				Toast.makeText(this, "Enter the number of columns", Toast.LENGTH_SHORT).show();
			} else {
				// The file name ties these settings to this widget id; the service reads the same
				// file and the provider clears it when the widget is deleted.
				SharedPreferences prefs = getSharedPreferences("Widget_" + widgetId, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("pref_widget_categories", categories);
				editor.putInt("pref_widget_num_column", columns);
				editor.commit();
				
				startUpdateService(widgetId);
				
				// The result carries the widget id so the host knows which widget the
				// configuration finished for.
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				setResult(RESULT_OK, resultValue);
				finish();			
			}
		} else if (viewId == selectAllButton.getId()){
			categoryAdapter.selectAll();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, 
						AppWidgetManager.INVALID_APPWIDGET_ID);        
	    }
		setContentView(R.layout.category_widget_configure);
		
		categoryCursor = AppLauncherApplication.appDatabase.getCategories();
		initViews();
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed only here because the adapter reads the cursor for as long as the screen lives.
		categoryCursor.close();
	}
	

}
