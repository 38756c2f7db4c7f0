/*
 * Reuses AppLauncherActivity unchanged, under a class name in this package.
 */
package com.ixberen.applauncher;

import com.ixberen.applauncherfree.AppLauncherActivity;

public class LegacyLauncherActivity extends AppLauncherActivity{

}
