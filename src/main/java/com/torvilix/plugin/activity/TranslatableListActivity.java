/*
 * Gives a list activity the same in-place translation hooks as the other translatable base
 * activities. If the loaded configuration is enabled, the screen is replaced through UIParser on
 * resume and key events go through ActivityContent. A start-translation intent flags
 * translationStarting and opens the translator. A session request result reloads ResourceCache,
 * clears the reload flag, replaces the screen again and starts RefreshScreen.
 */
package com.torvilix.plugin.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.core.ActivityContent;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.parser.ResourceCache;
import com.torvilix.plugin.parser.UIParser;

public class TranslatableListActivity extends ListActivity implements ITranslatableActivity{

	/**
	 * Holds the helper that handles keys, the translator launch and the options menu. It stays
	 * null until onCreate runs.
	 */
	private ActivityContent activityContent;
	/**
	 * Becomes true only in onNewIntent when the translation action arrives. Within this class it
	 * goes back to false only through setTranslationStarting.
	 */
	private boolean translationStarting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activityContent = new ActivityContent();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Config.load is called on each key event rather than cached. When enabled, keyHandler
		// sees the event, but either way the superclass dispatch still receives it.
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
		
		// The configuration is read again on every resume, so a change to isEnabled is picked up
		// the next time the list comes to the front.
		Configuration conf = Config.load(getBaseContext());
		if (conf.isEnabled) 
			UIParser.replaceActivity(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
		if (Constants.START_TRANSLATION_INTENT_ACTION.equals(intent.getAction())) {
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
		// Writes straight into the helper's field, so it needs activityContent to exist.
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
		if (requestCode == Constants.SESSIONGETTER_REQUEST_CODE) {
			// The refresh steps run only for the session request code. The cache reload and the
			// flag reset come first, then the screen is replaced and RefreshScreen is launched.
			ResourceCache.reload(this);
			Config.setCacheReloadNeeded(this, false);
			UIParser.replaceActivity(this);
			
			Intent refresh = new Intent(this, RefreshScreen.class);
        	startActivity(refresh);
		
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
