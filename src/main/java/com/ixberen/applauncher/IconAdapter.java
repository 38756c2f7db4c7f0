/*
 * Lists the icons of the pack chosen on IconChooserActivity as square ImageViews at the system app
 * icon size. The constructor takes the drawable names from the pack's appfilter, sorts them and
 * removes duplicates through a TreeSet. It then drops the names the pack holds no icon for. Each
 * cell loads its bitmap again on every getView. A tap returns a freshly loaded bitmap in the
 * result intent and closes the chooser.
 */
package com.ixberen.applauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixberen.applauncher.libs.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * The drawables named in the selected pack's appfilter that it holds, sorted; a tap returns the icon
 * as "bitmap".
 */
public class IconAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context ctx;
	private IconChooserActivity activity;
	private List names;
	private int iconSize;

	public IconAdapter(Context ctx, IconChooserActivity activity) {
		this.ctx = ctx;
		this.activity = activity;
		// values() holds the drawable names, and several components can map to one drawable. The
		// TreeSet keeps one of each in String order, so "b", "a", "b" gives "a", "b".
		names = new ArrayList(new TreeSet(AppUtils.readAppFilter(ctx, activity.selectedPackage).values()));
		// Names of drawables that the pack lacks would show blank cells that return no bitmap.
		for (Iterator iterator = names.iterator(); iterator.hasNext();)
			if (!AppUtils.hasPackIcon(ctx, activity.selectedPackage, (String) iterator.next()))
				iterator.remove();
		// The system launcher icon size in pixels, used for both the width and the height of every
		// cell.
		iconSize = ctx.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
	}

	/**
	 * No caching: each call asks AppUtils to load the bitmap again.
	 */
	private Bitmap getIcon(int position) {
		return AppUtils.loadPackIcon(ctx, activity.selectedPackage, (String) names.get(position));
	}

	public int getCount() {
		return names.size();
	}

	public Object getItem(int position) {
		return names.get(position);
	}

	public long getItemId(int position) {
		// Positions serve as ids; names does not change after the constructor, so they stay
		// consistent.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is always an ImageView, because this method only creates ImageViews.
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(ctx);
			view.setLayoutParams(new AbsListView.LayoutParams(iconSize, iconSize));
		}
		view.setImageBitmap(getIcon(position));
		return view;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent result = new Intent();
		// The bitmap travels inside the result intent as a Parcelable extra.
		result.putExtra("bitmap", getIcon(position));
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}
}
