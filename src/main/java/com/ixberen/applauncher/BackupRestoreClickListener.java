/*
 * Handles the backup dialog's choice by copying the SQLite database file between the app's
 * database path and the file directory path from AppUtils. Before either copy it closes the shared
 * AppDatabase helper, so no open connection writes to the file while it is copied. A restore then
 * replaces the helper and starts AppService with the "import" extra set. A restore with no backup
 * file only shows a toast.
 */
package com.ixberen.applauncher;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.ixberen.applauncher.db.AppDatabase;
import com.ixberen.applauncher.libs.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Item 0 copies the database file to the app file directory, item 1 copies it back.
 */
public class BackupRestoreClickListener implements DialogInterface.OnClickListener {
	private AppLauncherSettings activity;

	/**
	 * Only the activity is kept; the items array is not stored.
	 */
	public BackupRestoreClickListener(AppLauncherSettings a, CharSequence[] items) {
		this.activity = a;
	}

	/**
	 * Copies in 8 KB chunks until read reports the end of the stream. Neither stream is closed
	 * here, which lets ExportImportListener also use it to write into an open zip entry.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) > 0)
			out.write(buffer, 0, read);
	}

	/**
	 * An IOException is only printed; the caller is not told and goes on to show its toast.
	 */
	private static void copyFile(File from, File to) {
		try {
			FileInputStream in = new FileInputStream(from);
			FileOutputStream out = new FileOutputStream(to);
			copy(in, out);
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onClick(DialogInterface dialog, int which) {
		// The live file and the backup share the name DATABASE_NAME, in two different directories.
		File database = activity.getDatabasePath(AppDatabase.DATABASE_NAME);
		File backup = new File(AppUtils.getFilePath(AppDatabase.DATABASE_NAME));
		// which is the index of the tapped dialog item: 0 backs up, any other index restores.
		if (which == 0) {
			// Closing writes any journal into the file; the helper reopens on its next use.
			AppLauncherApplication.appDatabase.close();
			copyFile(database, backup);
			Toast.makeText(activity, R.string.toast_backup_done, Toast.LENGTH_SHORT).show();
		} else if (backup.exists()) {
			// The helper is closed before the copy so that no open connection writes to the file
			// being replaced.
			AppLauncherApplication.appDatabase.close();
			copyFile(backup, database);
			// A new helper on the application context replaces the static one that every other
			// class reads.
			AppLauncherApplication.appDatabase = new AppDatabase(activity.getApplicationContext());
			// AppService is started only after the restored file is in place and the new helper
			// exists.
			Intent intent = new Intent(activity, AppService.class);
			intent.putExtra("import", true);
			activity.startService(intent);
			Toast.makeText(activity, R.string.toast_restore_done, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.toast_no_backup, Toast.LENGTH_SHORT).show();
		}
	}
}
