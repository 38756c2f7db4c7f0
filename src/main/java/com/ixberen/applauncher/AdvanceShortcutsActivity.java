/*
 * Lets the user build a home-screen shortcut from one of several source types chosen in a spinner,
 * plus a name and an icon. The shortcut is either returned to the caller or broadcast for the
 * launcher to install. Picking a spinner entry stores its position in mode, clears the list and
 * reloads it through LoadItemsTask. Search text reloads the list 400 ms after the last keystroke.
 * createShortcut reads mode, the two selection lists, the name field and the icon button's bitmap,
 * and it ends the activity on every path.
 */
package com.ixberen.applauncher;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.ixberen.applauncher.libs.AppList;
import com.ixberen.applauncher.libs.AppUtils;
import com.ixberen.applauncher.libs.LicenseChecker;
import com.ixberen.util.AdHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdvanceShortcutsActivity extends SherlockActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	EditText shortcutNameText;
	Button createShortcutButton;
	private Button createGroupButton;
	private ImageButton iconButton;
	/**
	 * Raw selection lists read by createShortcut. Modes 0 and 2 use selectedCategories, mode 3
	 * uses neither, and every other mode uses selectedApps.
	 */
	List selectedApps = new ArrayList();
	List selectedCategories = new ArrayList();
	private ListView listView;
	Cursor cursor = null;
	ShortcutListAdapter adapter;
	String pendingLabel = null;
	/**
	 * Mirrors the spinner position. 0 opens one category or a quick-launch set, 2 merges
	 * categories into a new list, 3 builds a list from a package filter, and any other value
	 * builds a list from chosen apps.
	 */
	int mode = 0;
	Handler handler = new Handler();
	String searchQuery = "";
	/**
	 * Posted through handler with a delay so that a burst of search edits causes a single reload.
	 */
	Runnable reloadItems = new Runnable() {
		public void run() {
			loadItems();
		}
	};
	/**
	 * True when the activity was started with ACTION_CREATE_SHORTCUT. The shortcut is then
	 * returned with setResult instead of being broadcast, and the group button is hidden.
	 */
	private boolean isCreateShortcut = false;
	EditText packageFilter;
	private LicenseChecker iconLoader;
	private Spinner typeSpinner;

	private void closeActivity() {
		finish();
	}

	public void loadItems() {
		// Starts a new LoadItemsTask on every call, so each spinner change, resume or debounced
		// search fires its own load.
		new LoadItemsTask(this).execute((Void[]) null);
	};

	public void createShortcut(boolean closeWindow) {
		Intent shortcutIntent = null;
		boolean justCategory = false;
		// The icon button's drawable is cast to BitmapDrawable. The same bitmap becomes the
		// shortcut icon and, in modes other than 0, the saved list's icon.
		Bitmap bitmap = ((BitmapDrawable) iconButton.getDrawable()).getBitmap();
		if (mode == 0) {
			// In mode 0, exactly one selected category makes the shortcut open that category
			// directly. Zero or several selected categories open QuickLaunchActivity with the
			// "launcher" extra and the joined ids instead.
			if (selectedCategories.size() == 1) {
				// open category
				shortcutIntent = new Intent();
				shortcutIntent.setClassName(this,
						"com.ixberen.applauncher.AppListActivity");
				justCategory = true;
			} else {
				// open quicklaunch
				shortcutIntent = new Intent();
				shortcutIntent
						.setClassName(this,
								"com.ixberen.applauncher.QuickLaunchActivity");
				shortcutIntent.putExtra("launcher", true);
			}
		} else if (mode == 2) {
			shortcutIntent = new Intent();
			shortcutIntent.setClassName(this,
					"com.ixberen.applauncher.AppListActivity");
		} else {
			shortcutIntent = new Intent();
			shortcutIntent.setClassName(this,
					"com.ixberen.applauncher.AppListActivity");
		}
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addCategory(Intent.ACTION_PICK_ACTIVITY);

		if (justCategory) {
			AppList appList = (AppList) selectedCategories.get(0);
			// Predefined categories are identified by name and user lists by id, so
			// AppListActivity.loadCategory looks them up by name or by id to match.
			if (appList.isPredefined())
				shortcutIntent.putExtra("category", appList.name);
			else
				shortcutIntent.putExtra("categoryId", appList.id);
		} else {
			AppList appList = null;
			if (mode == 2) {
				// A new list is created from the typed name and the chosen categories. Only its id
				// goes into the intent, and AppListActivity loads the list from the database by
				// that id.
				appList = com.ixberen.applauncher.libs.AppList.createFromCategories(
						shortcutNameText.getText().toString(),
						selectedCategories);
				shortcutIntent.putExtra("categoryId", appList.id);
				appList.setIcon(bitmap);
			} else if (mode == 0) {
				// Joins ids with a trailing comma before encoding. For example, categories 3 and 7
				// give "3,7,".
				String sListIds = "";
				for (Iterator iterator = selectedCategories.iterator(); iterator
						.hasNext();) {
					AppList category = (AppList) iterator.next();
					sListIds += category.id + ",";
				}
				shortcutIntent.putExtra("listIds", AdHelper.encode(sListIds));
			} else {
				if (mode == 3) {
					appList = com.ixberen.applauncher.libs.AppList.createFromPackageFilter(
							shortcutNameText.getText().toString(),
							packageFilter.getText().toString());
				} else {
					appList = com.ixberen.applauncher.libs.AppList.createFromApps(
							shortcutNameText.getText().toString(),
							selectedApps);
				}
				shortcutIntent.putExtra("categoryId", appList.id);
				appList.setIcon(bitmap);
			}
		}

		// Outer intent in the launcher's shortcut format. It carries the inner launch intent, the
		// name and the icon.
		Intent intent = new Intent();
		intent.putExtra("duplicate", false);
		shortcutIntent.putExtra("label", shortcutNameText.getText().toString());
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutNameText.getText()
				.toString());
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		// In create-shortcut mode the result is always returned. Otherwise only the create button
		// (closeWindow true) broadcasts an install request. The group button only saves the list
		// in non-zero modes and then closes.
		if (isCreateShortcut) {
			setResult(RESULT_OK, intent);
		} else {
			if (closeWindow) {
				intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				sendBroadcast(intent);
			}
		}
		// Runs on every path, so each create or group action closes the screen.
		finish();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = ((BitmapDrawable) iconButton.getDrawable())
						.getBitmap();
				Bitmap bmp = null;
				// Some pickers return the bitmap directly in a "bitmap" extra. Otherwise the image
				// is loaded from the returned content Uri.
				if (imageReturnedIntent.hasExtra("bitmap")) {
					bmp = imageReturnedIntent
							.getParcelableExtra("bitmap");
				} else {
					Uri selectedImage = imageReturnedIntent.getData();
					try {
						bmp = MediaStore.Images.Media.getBitmap(
								this.getContentResolver(), selectedImage);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Scaled to the current icon's size so the new icon keeps the same dimensions. An
				// image that could not be read leaves the icon as it is.
				if (bmp != null) {
					bmp = Bitmap.createScaledBitmap(bmp, bitmap.getWidth(),
							bitmap.getHeight(), false);
					iconButton.setImageBitmap(AppUtils.createIconBitmap(this, bmp));
				}
			}
			break;
		}
	}

	public void onClick(View view) {
		// Dispatches on view id because this activity is the click listener for all three buttons.
		if (view.getId() == createShortcutButton.getId()) {
			createShortcut(true);
		} else if (view.getId() == iconButton.getId()) {
			// Request code 0 matches the only case handled in onActivityResult.
			startActivityForResult(AppUtils.createImagePickerIntent(this), 0);
		} else if (view.getId() == createGroupButton.getId()) {
			createShortcut(false);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Intent intent = getIntent();
		if (intent != null && Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
			isCreateShortcut = true;
		}
		this.setTitle(R.string.setting_advance_shortcuts_title);
		this.setContentView(R.layout.advance_shortcut);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		typeSpinner = (Spinner) this.findViewById(R.id.typeSpinner);
		listView = (ListView) this.findViewById(R.id.listView);
		typeSpinner.setOnItemSelectedListener(this);
		shortcutNameText = (EditText) this.findViewById(R.id.shortcutNameText);
		createShortcutButton = (Button) this.findViewById(R.id.createShortcutBtn);
		createShortcutButton.setOnClickListener(this);
		packageFilter = (EditText) this.findViewById(R.id.packageFilter);
		packageFilter.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}
		});
		createGroupButton = (Button) this.findViewById(R.id.createGroupBtn);
		createGroupButton.setOnClickListener(this);
		if (isCreateShortcut) {
			createGroupButton.setVisibility(View.GONE);
		}
		iconButton = (ImageButton) this.findViewById(R.id.iconButton);
		iconButton.setOnClickListener(this);
		// The adapter starts with the still-null cursor field. Items arrive later through
		// LoadItemsTask from onResume or onItemSelected.
		adapter = new ShortcutListAdapter(this, this, cursor, false);
		listView.setAdapter(adapter);
		// The full-version flag is recomputed on each creation. The license check runs only when
		// the app is not full.
		AppLauncherApplication.isFullVersion = AppUtils.checkFullVersion(this);
		if (!AppLauncherApplication.isFullVersion) {
			iconLoader = new LicenseChecker(this, new LicenseCheckCallback(this));
			iconLoader.check();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.organize, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchMenuItem.getActionView();
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
			menu.findItem(R.id.action_search).setOnActionExpandListener(
					new MenuItem.OnActionExpandListener() {
						public boolean onMenuItemActionCollapse(MenuItem item) {
							return true;
						}

						public boolean onMenuItemActionExpand(MenuItem item) {
							return true;
						}
					});

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				// removeCallbacks cancels any reload still pending. For example, typing "ab"
				// within 400 ms triggers one load, for "ab", 400 ms after the "b".
				public boolean onQueryTextChange(String query) {
					searchQuery = query;
					handler.removeCallbacks(reloadItems);
					handler.postDelayed(reloadItems, 400);
					return true;
				}

				public boolean onQueryTextSubmit(String query) {
					searchQuery = query;
					handler.removeCallbacks(reloadItems);
					handler.postDelayed(reloadItems, 400);
					return true;
				}

			});
			searchView.setOnCloseListener(new SearchView.OnCloseListener() {
				public boolean onClose() {
					return true;
				}
			});
		}
		return true;
	}

	public void onItemSelected(AdapterView adapterView, View view, int position,
			long longId) {
		// The spinner position becomes the mode. The cursor is dropped first so that the old
		// source's items vanish before the new load finishes.
		mode = position;
		adapter.changeCursor(null);
		adapter.notifyDataSetChanged();
		packageFilter.setText("");
		if (mode == 0) {
			createGroupButton.setEnabled(false);
		} else {
			createGroupButton.setEnabled(true);
		}
		// The package filter field is shown only in mode 3, the only mode that reads it.
		packageFilter.setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
		loadItems();
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key closes the activity directly except in create-shortcut mode, which falls
		// through to the default key handling.
		if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
			if(!isCreateShortcut){
				closeActivity();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	public void onNothingSelected(AdapterView adapterView) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			closeActivity();
			break;
		case R.id.action_help:
			new AlertDialog.Builder(this)
					.setTitle(R.string.menu_help)
					.setMessage(R.string.dialog_advance_shortcut_message)
					.setNegativeButton(R.string.dialog_button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			break;
		}
		// Falls through to the superclass even for handled items, so its return value is what the
		// menu receives.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the activity comes to the foreground, for example after returning from
		// the image picker.
		loadItems();
	}

}
