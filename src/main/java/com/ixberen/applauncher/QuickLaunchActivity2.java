package com.ixberen.applauncher;

/**
 * Adds nothing to QuickLaunchActivity; QuickLaunchSettings starts it under this name as its
 * category picker.
 */
public class QuickLaunchActivity2 extends QuickLaunchActivity {
	
}
