/*
 * A plain Activity with a layout and an options menu, used by the launch and notification tests as
 * the host screen; it holds no plugin code of its own.
 */
package com.torvilix.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/** The example app's one screen: a plain Activity, which the plugin's aspect re-parents. */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
