/*
 * Reuses AppListActivity unchanged under a second activity class name.
 */
package com.ixberen.applauncher;

public class AppListOldActivity extends AppListActivity {
}
