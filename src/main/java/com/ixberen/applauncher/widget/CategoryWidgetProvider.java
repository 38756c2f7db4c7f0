/*
 * Receives the widget broadcasts for the category widget. On update it uses the ids it was given
 * only for logging: it asks the manager for every placed instance of this provider and hands them
 * all to CategoryWidgetService in one intent. On delete it clears each widget's Widget_<id>
 * settings file. The other callbacks only log.
 */
package com.ixberen.applauncher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixberen.util.DebugLog;

/**
 * Implementation of App Widget functionality.
 */
public class CategoryWidgetProvider extends AppWidgetProvider {

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		for (int widgetId : appWidgetIds) {
			DebugLog.log("Deleted Widget - " + widgetId);
			SharedPreferences prefs = context.getSharedPreferences("Widget_" + widgetId, Context.MODE_PRIVATE);
			// Removes every stored key for that widget in one commit.
			prefs.edit().clear().commit();
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		DebugLog.log("onEnabled");		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		DebugLog.log("onRecieve:" + intent.getAction());	
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		DebugLog.log("WidgetIdsCount: " + appWidgetIds.length);		
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds
		         (new ComponentName(context, CategoryWidgetProvider.class));			
		Intent service = new Intent(context.getApplicationContext(), CategoryWidgetService.class);
		service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
		context.startService(service);
	}
	
	
}
