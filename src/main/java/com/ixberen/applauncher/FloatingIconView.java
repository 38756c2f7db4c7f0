package com.ixberen.applauncher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

/**
 * The quick launch icon; a tap released inside it runs the action chosen in the quick launch settings.
 */
public class FloatingIconView extends View {
	private QuickLaunchService service;

	public FloatingIconView(Context ctx, QuickLaunchService service) {
		super(ctx);
		this.service = service;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!service.hideIcon)
			canvas.drawBitmap(service.icon, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& QuickLaunchService.isBetween(0, getWidth(), event.getX())
				&& QuickLaunchService.isBetween(0, getHeight(), event.getY()))
			runAction();
		return true;
	}

	private void runAction() {
		Context ctx = getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String action = prefs.getString("pref_quicklaunch_action", "Others");
		// QuickLaunchSettings stores the picker's answer under the slot's key plus "_data"; without an
		// answer of the slot's kind the panel opens.
		String data = prefs.getString("pref_quicklaunch_action_data", null);
		Intent intent;
		if (action.equals("App") && data != null && data.contains(";")) {
			String[] component = data.split(";");
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(component[0], component[1]);
		} else if (action.equals("Category") && data != null && !data.contains(";")) {
			intent = new Intent(ctx, AppListActivity.class);
			intent.putExtra("categoryId", Long.valueOf(data));
		} else {
			intent = new Intent(ctx, QuickLaunchActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
