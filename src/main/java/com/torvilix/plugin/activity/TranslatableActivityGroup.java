package com.torvilix.plugin.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.core.ActivityContent;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.parser.UIParser;

/**
 * Be careful using instances of this class, as this class is deprecated from
 * Android SDK
 * 
 */
public class TranslatableActivityGroup extends ActivityGroup implements ITranslatableActivity {
	
	/**
	 * The aim of this class is to be activity context information container
	 * for each translatable activity. Mainly it stores activity states and 
	 * flags and also implements UI translation handlers based on those states
	 * and flags
	 */
	private ActivityContent activityContent;
	private boolean translationStarting = false;

	/**
	 * Runs after super.onCreate; every other member that uses activityContent depends on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContent = new ActivityContent();
	}
	 
	/**
	 * The configuration is reloaded per key event, so toggling it needs no restart. Both branches
	 * return the framework's result.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Configuration conf = Config.load(getBaseContext());
		if (conf.isEnabled) {
			// the result is ignored, the key event is always passed on
			activityContent.keyHandler(event, this);
			return super.dispatchKeyEvent(event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * There is no single-view update here: every resume with translation enabled re-translates the
	 * whole activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Configuration conf = Config.load(getBaseContext());
		if (conf.isEnabled) {
			UIParser.replaceActivity(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The flag is set before startTranslatorActivity so isTranslationStarting reads true
		// during that call; only setTranslationStarting clears it.
		if (Constants.START_TRANSLATION_INTENT_ACTION.equals(intent.getAction())) {
			translationStarting = true;
			activityContent.startTranslatorActivity(this, Config.load(this));
		}
	}

	/**
	 * Wrapper for the onStop method, to include it into torvilix advice.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Wrapper for the onPause method, to include it into torvilix advice.
	 */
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

}
