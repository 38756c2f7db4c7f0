package com.ixberen.applauncherfree;

import android.app.Activity;
import android.os.Bundle;

public class AppLauncherActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Inflates main_free, the only content this activity sets up.
	    setContentView(R.layout.main_free);
	}
}
