package com.ixberen.applauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * App icon bitmaps keyed by "package/class", sized in KB.
 */
public class IconCache extends LruCache {

	public IconCache(Context ctx, int sizeKb) {
		super(sizeKb);
	}

	@Override
	protected int sizeOf(Object key, Object value) {
		Bitmap bmp = (Bitmap) value;
		return bmp.getRowBytes() * bmp.getHeight() / 1024;
	}

}
