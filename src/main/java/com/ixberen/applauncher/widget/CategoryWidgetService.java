/*
 * Builds each category widget's RemoteViews from its saved Widget_<id> settings and pushes them to
 * the AppWidgetManager. onStartCommand accepts either an id array from the provider or a single id
 * from the configure screen, updates each widget in turn, then stops itself. updateWidget lays
 * category icons out in rows of the stored column count, and each icon opens AppListActivity for
 * its category. The view fields are reused from widget to widget, so the updates run one after
 * another.
 */
package com.ixberen.applauncher.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.ixberen.applauncher.R;
import com.ixberen.applauncher.libs.AppUtils;
import com.ixberen.util.DebugLog;

import java.util.Arrays;

public class CategoryWidgetService extends Service {
	
	private AppWidgetManager appWidgetManager;
	private String packageName;
	private RemoteViews widgetView;
	private RemoteViews rowView;
	private RemoteViews itemView;
	private PendingIntent clickIntent;
	
	private void updateWidget(int widgetId){
// 		Get preference selected categories for this widget
		SharedPreferences prefs = this.getSharedPreferences("Widget_" + widgetId, Context.MODE_PRIVATE);
		// Categories are stored as one string separated by semicolons, so "Games;Tools" gives two
		// names.
		String[] categoryName = prefs.getString("pref_widget_categories", "").split(";");
		// Splitting an empty string gives one empty name.
		if (categoryName.length == 0 || categoryName[0].length() == 0)
			return;		
		// Falls back to 4 columns if no count was saved.
		int columns = prefs.getInt("pref_widget_num_column", 4);
		// Sorted with LabelComparator before layout, so the item order does not follow the stored
		// order.
		Arrays.sort(categoryName, new LabelComparator(this));
		DebugLog.log("widgetId:" + widgetId + " Categories:" + categoryName.length);			
		widgetView = new RemoteViews(packageName, R.layout.widget_list);
		widgetView.removeAllViews(R.id.labelText);
		widgetView.removeAllViews(R.id.iconView);
		// Rows built for a previous widget must not be carried into this one
		rowView = null;
		for (int index = 0; index < categoryName.length; ++index) {
			String category = categoryName[index];
			// A new row starts every columns items, and the finished row is added first; with 7
			// categories and 4 columns, rows start at index 0 and 4, giving 4 items then 3.
			if (index % columns == 0){
				if (rowView != null)
				widgetView.addView(R.id.main_container, rowView);
				rowView = new RemoteViews(packageName, R.layout.widget_list_row);				
			}
			itemView = new RemoteViews(packageName, R.layout.widget_item);
			String label = category;
			// Known category keys show their string resource; any other name is shown as stored.
			if (AppUtils.categoryNames.containsKey(category))
				label = getString(AppUtils.categoryNames.get(category));
			itemView.setTextViewText(R.id.labelText, label);								
			
			// A category with no loadable icon is left out of its row but still counts toward the
			// row size, so that row holds fewer items.
			Bitmap iconBmp = AppUtils.loadBitmap(this, "category/" + category.toLowerCase() + ".png");
			if (iconBmp != null){
				itemView.setImageViewBitmap(R.id.iconView, AppUtils.prepareIcon(this, iconBmp));
				
//				Setup on click action
				Intent clickActionIntent = new Intent();
				clickActionIntent.setClassName(this, "com.ixberen.applauncher.AppListActivity");
				clickActionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				clickActionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				clickActionIntent.addCategory(Intent.ACTION_PICK_ACTIVITY);
				clickActionIntent.putExtra("category", category);
				Uri.Builder builder=new Uri.Builder();
				Uri uri = builder.encodedQuery("id=" + category + "&widgetId=" + widgetId).build();
				clickActionIntent.setData(uri);
				// The widget id is the request code and the data URI holds both the category and
				// the widget id, so each icon keeps its own PendingIntent. Intents that differ
				// only in extras would match, and FLAG_UPDATE_CURRENT would then overwrite the
				// category.
				clickIntent = PendingIntent.getActivity(getApplicationContext(), widgetId, clickActionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				itemView.setOnClickPendingIntent(R.id.iconView, clickIntent);
				rowView.addView(R.id.view_container, itemView);
			}			
			
		}
		// Adds the last, possibly partial, row; the loop always leaves one, since at least one
		// name passed the check above.
		widgetView.addView(R.id.main_container, rowView);
		appWidgetManager.updateAppWidget(widgetId, widgetView);		

	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.log("onStartCommand");
		appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		packageName = getApplicationContext().getPackageName();
		int[] allWidgetIds = null;
        // An intent without the array gives null here, which leads to the single-id branch.
        try { allWidgetIds= intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS); } catch (Exception e) {}
        if (allWidgetIds != null){
        	for (int widgetId : allWidgetIds) {
        		updateWidget(widgetId);
        	}		
        } else {     
        	int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    		updateWidget(widgetId);
        }
		
		// All the work above runs synchronously, so the service stops once every widget has been
		// pushed.
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}
	

}
