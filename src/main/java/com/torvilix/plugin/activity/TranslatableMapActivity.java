/*
 * Adds in-place translation to a map activity, following the same pattern as the other
 * translatable activities. The class is declared abstract, so a concrete subclass still provides
 * whatever MapActivity leaves abstract. When the configuration is enabled, resume triggers
 * UIParser.replaceActivity and key events pass through ActivityContent. The translation intent and
 * the session request result drive the translator launch and the cache reload with a refresh.
 */
package com.torvilix.plugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import com.google.android.maps.MapActivity;
import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.core.ActivityContent;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.parser.ResourceCache;
import com.torvilix.plugin.parser.UIParser;

public abstract class TranslatableMapActivity extends MapActivity implements ITranslatableActivity {

	/**
	 * Assigned in onCreate. Every other use of it assumes that assignment has already happened.
	 */
	private ActivityContent activityContent;
	private boolean translationStarting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activityContent = new ActivityContent();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// keyHandler is consulted only when the freshly loaded configuration is enabled. The
		// superclass dispatch result is what gets returned in each branch.
		Configuration conf = Config.load(getBaseContext());
		if (conf.isEnabled)
			if (activityContent.keyHandler(event, this))
				return super.dispatchKeyEvent(event);
			else
				return super.dispatchKeyEvent(event);
		else
			return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		Configuration conf = Config.load(getBaseContext());
		if (conf.isEnabled) {
			UIParser.replaceActivity(this);
		}
	}
	
	/**
	 * Declared public here, which widens the inherited protected override. The translation path
	 * below is the same as in the sibling activities.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
		if (Constants.START_TRANSLATION_INTENT_ACTION.equals(intent.getAction())) {
			// The flag is raised first and the translator is then opened with a freshly loaded
			// configuration.
			translationStarting = true;
			activityContent.startTranslatorActivity(this, Config.load(this));
		}
	}
	
	// overridden so that TorvilixAspect can weave its advice here
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	// overridden so that TorvilixAspect can weave its advice here
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void setOptionsMenuReference(Menu menu) {
		activityContent.optionsMenu = menu;
	}
	
	@Override
	public boolean isTranslationStarting() {
		return translationStarting;
	}
	
	@Override
	public void setTranslationStarting(boolean translationStarting) {
		this.translationStarting = translationStarting;
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For the session request code, the resource cache is reloaded and the reload-needed flag
		// cleared. After that the activity is replaced again and RefreshScreen is started.
		if (requestCode == Constants.SESSIONGETTER_REQUEST_CODE) {
			ResourceCache.reload(this);
			Config.setCacheReloadNeeded(this, false);
			UIParser.replaceActivity(this);
			
			Intent refresh = new Intent(this, RefreshScreen.class);
        	startActivity(refresh);
		
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
