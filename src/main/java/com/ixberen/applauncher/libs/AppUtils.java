/*
 * Static helpers and shared state for icons and files: the map from category keys to string
 * resources, the currently loaded icon pack, and bitmap loading and saving under the app's
 * external files directory. loadBitmap lets a saved file shadow the asset of the same relative
 * path, and saveBitmap writes to exactly that place, so a saved category icon replaces the asset
 * version on the next load. Icon packs are read from another package's appfilter XML and drawables
 * through getResourcesForApplication; loadIconPack stores the result for AppEntry.getIcon to
 * consult.
 */
package com.ixberen.applauncher.libs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.ixberen.applauncher.AppLauncherApplication;
import com.ixberen.applauncher.IconChooserActivity;
import com.ixberen.applauncher.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class AppUtils {

	public static PackageManager packageManager = null;
	/**
	 * Keys are the stored names of predefined lists and values are string resource ids;
	 * AppList.getLabel and LabelComparator both read it.
	 */
	public static HashMap<String, Integer> categoryNames = new HashMap<String, Integer>();
	/** Component string "ComponentInfo{pkg/cls}" -> drawable name of the icon pack, null when none. */
	public static HashMap iconPack = null;
	/**
	 * Set together with iconPack in loadIconPack, and passed by AppEntry.getIcon as the package
	 * whose drawables are loaded.
	 */
	public static String iconPackName = null;

	static {
		categoryNames.put("ALL", R.string.category_all);
		categoryNames.put("FREQUENT", R.string.category_frequent);
		categoryNames.put("GAMES", R.string.category_games);
		categoryNames.put("AUDIO", R.string.category_audio);
		categoryNames.put("VIDEO", R.string.category_video);
		categoryNames.put("IMAGE", R.string.category_image);
		categoryNames.put("SOCIAL", R.string.category_social);
		categoryNames.put("NEWS", R.string.category_news);
		categoryNames.put("MAPS", R.string.category_maps);
		categoryNames.put("PRODUCTIVITY", R.string.category_productivity);
		categoryNames.put("OTHERS", R.string.category_others);
	}

	public static String getFilePath(String name) {
		// Example: "category/games.png" resolves under the application context's external files
		// directory, whatever context the caller holds.
		return new File(AppLauncherApplication.appContext.getExternalFilesDir(null), name).getAbsolutePath();
	}

	public static void saveBitmap(Bitmap bmp, String path) {
		File file = new File(path);
		// Creating the parent directories lets the first save into a subfolder such as category/
		// succeed.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// A failed write is only printed; the caller gets no sign of it.
			e.printStackTrace();
		}
	}

	public static void saveScaledBitmap(Resources res, Bitmap bmp, String path) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		// Both sides are stretched to the display's pixel size, ignoring the bitmap's aspect
		// ratio.
		saveBitmap(Bitmap.createScaledBitmap(bmp, metrics.widthPixels, metrics.heightPixels, true), path);
	}

	/**
	 * The user's file in the app file directory wins over the asset of the same path.
	 */
	public static Bitmap loadBitmap(Context ctx, String path) {
		File file = new File(getFilePath(path));
		if (file.exists())
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		try {
			InputStream in = ctx.getAssets().open(path);
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		} catch (IOException e) {
			// A missing asset gives null, which AppList.getIcon answers by loading others.png.
			return null;
		}
	}

	public static Bitmap createIconBitmap(Context ctx, Bitmap bmp) {
		// The dimension is in pixels, truncated to an int, and the icon is scaled to that square.
		int size = (int) ctx.getResources().getDimension(android.R.dimen.app_icon_size);
		return Bitmap.createScaledBitmap(bmp, size, size, true);
	}

	public static Bitmap prepareIcon(Context ctx, Bitmap bmp) {
		String bg = PreferenceManager.getDefaultSharedPreferences(ctx).getString("pref_shortcut_bg", null);
		// Only the "Custom" setting composites, and its background is itself looked up through
		// loadBitmap, so a saved file wins over the asset.
		Bitmap background = "Custom".equals(bg) ? loadBitmap(ctx, "category_bg.png") : null;
		if (background == null)
			return bmp;
		Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// The background is stretched to the icon's size and the icon is drawn on top of it at the
		// origin.
		canvas.drawBitmap(background, null, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), null);
		canvas.drawBitmap(bmp, 0, 0, null);
		return result;
	}

	public static Intent getImagePickerIntent(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	public static Intent createImagePickerIntent(Context ctx) {
		Intent chooser = Intent.createChooser(getImagePickerIntent(ctx), null);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Intent[] { new Intent(ctx, IconChooserActivity.class) });
		return chooser;
	}

	public static HashMap readAppFilter(Context ctx, String pkg) {
		HashMap map = new HashMap();
		try {
			Resources res = ctx.getPackageManager().getResourcesForApplication(pkg);
			// A pack without an appfilter XML gives id 0, and getXml then throws, which the catch
			// below turns into an empty map.
			int id = res.getIdentifier("appfilter", "xml", pkg);
			XmlPullParser parser = res.getXml(id);
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				// Only item start tags carrying both attributes are kept; a component listed twice
				// keeps the later drawable.
				if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					String component = parser.getAttributeValue(null, "component");
					String drawable = parser.getAttributeValue(null, "drawable");
					if (component != null && drawable != null)
						map.put(component, drawable);
				}
			}
		} catch (Exception e) {
			// Any failure drops the partly read entries and returns an empty map, not null, so
			// after a failed load iconPack is non-null but empty.
			return new HashMap();
		}
		return map;
	}

	public static Bitmap loadPackIcon(Context ctx, String pkg, String drawableName) {
		try {
			Resources res = ctx.getPackageManager().getResourcesForApplication(pkg);
			int id = res.getIdentifier(drawableName, "drawable", pkg);
			// An id of 0 means the pack has no drawable of that name; a drawable BitmapFactory
			// cannot decode also yields null.
			return id == 0 ? null : BitmapFactory.decodeResource(res, id);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean hasPackIcon(Context ctx, String pkg, String drawableName) {
		try {
			Resources res = ctx.getPackageManager().getResourcesForApplication(pkg);
			// Same lookup as loadPackIcon, without decoding the drawable.
			return res.getIdentifier(drawableName, "drawable", pkg) != 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static void loadIconPack(Context ctx, String pkg) {
		iconPack = readAppFilter(ctx, pkg);
		iconPackName = pkg;
	}

	public static boolean checkFullVersion(Context ctx) {
		try {
			// True whenever a package with this name is installed; nothing else is checked.
			ctx.getPackageManager().getPackageInfo("com.ixberen.applauncher", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
