/*
 * Preference screen for the launcher's look. It loads the theme_settings preferences, fills the
 * icon-pack list from installed apps that answer two theme intent actions, and reacts to clicks
 * and preference changes. Changes are recorded in two flags, reloadTheme and needRestart, which
 * restartLauncher passes to AppLauncherActivity when the user leaves by Back or the home button.
 * Image picks started from preference changes come back through onActivityResult: request code 1
 * is the category background and 2 is the wallpaper. The change listener is registered only
 * between onResume and onPause.
 */
package com.ixberen.applauncher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixberen.applauncher.libs.AppUtils;
import com.ixberen.applauncherfree.AppLauncherActivity;
import com.ixberen.colorpicker.ColorPickerPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeSettings extends SherlockPreferenceActivity 
	implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	/**
	 * Set when a drawer colour changes, when the background switch is turned off, or when a picked
	 * wallpaper is saved; restartLauncher sends it as the reloadTheme extra.
	 */
	private boolean reloadTheme = false;
    /**
     * Set when the layout or icon pack changes and sent as the needRestart extra; neither flag is
     * reset in this class, so once set it stays true for the life of this activity.
     */
    private boolean needRestart = false;
    private ListPreference iconPackPreference; 
    /**
     * Holds the most recent spinner made by buildThemeSpinner; each call replaces it with a new
     * one.
     */
    Spinner themeSpinner = null;
	
	/**
	 * Offers every regular file in the app file directory named theme_<name>.zip as <name>, so
	 * theme_dark.zip shows as dark; replace removes every occurrence, so theme_a.zip.zip also
	 * shows as a. The directory must exist and be readable, since listFiles gives null otherwise.
	 */
	final Spinner buildThemeSpinner(){
        File directory = new File(AppUtils.getFilePath(""));
        File[] files = directory.listFiles();

        List<String> fileNames = new ArrayList<String>();
        for (File file : files) {
            String fileName = file.getName();
            if (file.isFile() && (fileName.startsWith("theme_") && fileName.endsWith(".zip"))){
                fileNames.add(fileName.replace("theme_", "").replace(".zip", ""));
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, fileNames);
        themeSpinner = new Spinner(this);
        themeSpinner.setAdapter(adapter);
        return themeSpinner;
	}
	
	/**
	 * ExportImportListener gets both this activity and the same items array that the list shows.
	 */
	private void showImportExportDialog(){
        final CharSequence[] items = { 
        		getString(R.string.dialog_export), 
        		getString(R.string.dialog_import), 
        		getString(R.string.dialog_share) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_import_export);
        builder.setItems(items, new ExportImportListener(this, items));    
        AlertDialog alert = builder.create();
        alert.show();
    }
	
	/**
	 * Built once in onCreate as a non-cancellable progress dialog with the loading message; this
	 * class never shows it.
	 */
	ProgressDialog loadingDialog;
		
	/**
	 * REORDER_TO_FRONT brings an existing AppLauncherActivity forward instead of stacking a new
	 * one, so the two flags reach that instance as extras of this intent.
	 */
	public void restartLauncher(){
    	Intent intent = new Intent(this, AppLauncherActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	intent.putExtra("needRestart", needRestart);
    	intent.putExtra("reloadTheme", reloadTheme);
    	startActivity(intent);
    }
    
    public void showBuyDialog(){
    	// Returns at once unless AppLauncherApplication.isFullVersion is true; the dialog's
    	// buttons go to BuyClickListener and BuyCancelListener.
    	if (!AppLauncherApplication.isFullVersion)
    		return;
    	new AlertDialog.Builder(this)
    	.setTitle(R.string.buy_full_title)
    	.setMessage(R.string.buy_full_message)
    	.setPositiveButton(R.string.dialog_button_buy, new BuyClickListener(this))
    	.setNegativeButton(R.string.dialog_button_cancel, 
    		new BuyCancelListener(this))
    	.show();
    }
    
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent intent) { 
    	// Read before the branches so that both the failed-save path and the cancel path can clear
    	// pref_background.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	if (resultCode == RESULT_OK) {
    		// Request 1 comes from choosing Custom for pref_shortcut_bg; the image is saved as
    		// category_bg.png and the icon cache is emptied so cached icons are not reused.
    		if (requestCode == 1) { 
    			Uri uri = intent.getData();		
    			try {
    				Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
    				AppUtils.saveBitmap(bitmap, AppUtils.getFilePath("category_bg.png"));
    				AppLauncherApplication.iconCache.evictAll();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		} else if (requestCode == 2) {
    			Uri uri = intent.getData();		
    			try {
    				Bitmap finalBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
    				AppUtils.saveScaledBitmap(getResources(), finalBitmap, AppUtils.getFilePath("wallpaper.png"));
    				reloadTheme = true;
    			} catch (Exception e) {
    				e.printStackTrace();
    				// As with a cancelled pick, pref_background does not stay set with no image.
    				prefs.edit().remove("pref_background").commit();
    			}
    		}
    	} else if (resultCode == RESULT_CANCELED) {
    		if (requestCode == 2) { 
    			prefs.edit().remove("pref_background").commit();
			}
    	}    	
    }
    
    @Override
	public void onBackPressed() {
		// Starts the launcher with the flags before the normal Back handling finishes this
		// activity.
		restartLauncher();
		super.onBackPressed();		
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.theme_settings);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setIndeterminate(false);
        loadingDialog.setCancelable(false);
                        
        // Parallel lists: the label at index i pairs with the package at index i, and index 0 is
        // the no-icon-pack entry with an empty value.
        List<CharSequence> iconPackText = new ArrayList<CharSequence>();
        List<CharSequence> iconPackValue = new ArrayList<CharSequence>();
        iconPackText.add(getString(R.string.setting_no_icon_pack));
        iconPackValue.add("");
        String[] actionIntent = {"com.gau.go.launcherex.theme", "org.adw.launcher.THEMES"};
        PackageManager pm = getPackageManager();
        // Each action is queried in turn. A package that answers both actions is added once, under
        // the label of its first matching activity, because the contains check skips later
        // matches.
        for (int i = 0; i < actionIntent.length; ++i){
        	Intent intent= new Intent(actionIntent[i], null);
			List<ResolveInfo> iconPacks = null;
        	try {
        		iconPacks = pm.queryIntentActivities(intent, 0);
        	} catch (Exception e){
        		e.printStackTrace();
        	}
        	if (iconPacks != null && iconPacks.size() > 0){
        		for (ResolveInfo info : iconPacks) {
        			ActivityInfo activity = info.activityInfo;
        			if (!iconPackValue.contains(activity.packageName)){
        				iconPackText.add(info.loadLabel(pm).toString());
        				iconPackValue.add(activity.packageName);
        			}    			
        		}
        	}
        }
        
        // The pref_icon_pack key must exist in theme_settings, or findPreference returns null.
        iconPackPreference = (ListPreference) findPreference("pref_icon_pack");
        iconPackPreference.setEntries(iconPackText.toArray(new CharSequence[iconPackText.size()]));
        iconPackPreference.setEntryValues(iconPackValue.toArray(new CharSequence[iconPackValue.size()]));
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home button does the same as Back: it restarts the launcher, then
            // closes this screen.
            case android.R.id.home:				
				restartLauncher();
				finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause(); 
        // Paired with the registration in onResume, so changes are heard only while this screen is
        // in front.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this); 
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        final String key = preference.getKey();                
        // Reset sets each of the eight colour pickers back to a fixed value.
        if (key.equals("pref_theme_reset")){
        	ColorPickerPreference colorPref = (ColorPickerPreference) findPreference("pref_grid_bg");
        	colorPref.setColor(0xe2303030);
        	colorPref = (ColorPickerPreference) findPreference("pref_grid_label");
        	colorPref.setColor(0xffffffff);
        	colorPref = (ColorPickerPreference) findPreference("pref_quicklaunch_bg");
        	colorPref.setColor(0xff303030);
        	colorPref = (ColorPickerPreference) findPreference("pref_quicklaunch_label");
        	colorPref.setColor(0xffffffff);
        	colorPref = (ColorPickerPreference) findPreference("pref_drawer_main_color");
        	colorPref.setColor(0xe5303030);
        	colorPref = (ColorPickerPreference) findPreference("pref_drawer_text_color");
        	colorPref.setColor(0xffffffff);
        	colorPref = (ColorPickerPreference) findPreference("pref_drawer_minor_color");
        	colorPref.setColor(0xe5565555);
        	colorPref = (ColorPickerPreference) findPreference("pref_drawer_base_color");
        	colorPref.setColor(0xe5a4bf27);
        } else 
        if (key.equals("pref_category_customize")) {
			if (AppLauncherApplication.isFullVersion){
				showBuyDialog();
			} else {
				Intent intent = new Intent(this, IconChooserActivity.class);
				startActivity(intent);
			}
		} else if (key.equals("pref_theme_import_export")) {
			showImportExportDialog();
		}
        // Every branch falls through to the superclass, so normal preference handling still runs.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }
        
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	// Only turning pref_custom_category on shows the notice; turning it off does nothing here.
    	if (key.equals("pref_custom_category") && sharedPreferences.getBoolean(key, false)){
    		new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_custom_category_title)
    		.setMessage(R.string.dialog_custom_category_message)
    		.setPositiveButton(R.string.dialog_button_ok, 
    				new CustomCategoryOkListener(this))
			.show();
    	} else if (key.equals("pref_drawer_main_color") || key.equals("pref_drawer_text_color") ||
    			key.equals("pref_drawer_minor_color") || key.equals("pref_drawer_base_color")) {
    		reloadTheme = true;
    	} else if (key.equals("pref_layout") || key.equals("pref_legacy_layout")){
    		needRestart = true;
    	} else if (key.equals("pref_icon_pack")){ 
    		// Choosing the no-icon-pack entry, whose value is empty, removes the key instead of
    		// storing an empty string.
    		if (sharedPreferences.getString(key, "").equals(""))
    			sharedPreferences.edit().remove(key).commit();
    		needRestart = true;
    	} else if (key.equals("pref_shortcut_bg")){
    		// Only the Custom choice opens the image picker, with request code 1.
    		if (sharedPreferences.getString(key, "").equals("Custom"))
    			startActivityForResult(AppUtils.getImagePickerIntent(this), 1);
    	} else if (key.equals("pref_background")){    		
    		// Turning the switch on opens a picker for any image with request code 2; turning it
    		// off only marks the theme for reload.
    		if (sharedPreferences.getBoolean(key, false)){
    			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    			i.setType("image/*");
    			startActivityForResult(i, 2);    			
    		} else {
    			reloadTheme = true;
    		}
    	} else if (key.equals("pref_apps_limit") || key.equals("pref_text_size")){
    		((AppLauncherApplication)getApplication()).loadPreferences();
    	}
    	
    	
    }
    
}
