/*
 * Compares category names by the text they show, ignoring case: a predefined key such as "GAMES"
 * is compared as its string resource in the current locale, and any other name is compared as
 * itself.
 */
package com.ixberen.applauncher.widget;

import android.content.Context;

import com.ixberen.applauncher.libs.AppUtils;

import java.util.Comparator;

/**
 * Orders category names by their shown label, ignoring case.
 */
public class LabelComparator implements Comparator {
	private Context ctx;

	public LabelComparator(Context ctx) {
		this.ctx = ctx;
	}

	private String getLabel(String name) {
		if (AppUtils.categoryNames.containsKey(name))
			return ctx.getString(AppUtils.categoryNames.get(name));
		return name;
	}

	public int compare(Object a, Object b) {
		return getLabel((String) a).compareToIgnoreCase(getLabel((String) b));
	}
}
