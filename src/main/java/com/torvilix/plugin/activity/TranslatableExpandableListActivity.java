package com.torvilix.plugin.activity;

import android.app.Activity;
import android.app.ExpandableListActivity;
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

/**
 * Use this class instead of default ExpandableListActivity class in order to
 * enable torvilix
 */
public class TranslatableExpandableListActivity extends ExpandableListActivity implements ITranslatableActivity {
	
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
	 * Every resume with translation enabled re-translates the whole activity; there is no
	 * single-view update here.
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

	/**
	 * Only request code 1337 is handled. Results for any other code are not passed to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constants.SESSIONGETTER_REQUEST_CODE) {
			Activity ca = this;
			// The cache is reloaded and its reload-needed flag cleared before the activity is
			// re-translated and RefreshScreen is started.
			ResourceCache.reload(ca);
			Config.setCacheReloadNeeded(ca, false);
			UIParser.replaceActivity(ca);
			Intent intentRefresh = new Intent(ca, RefreshScreen.class);
			startActivity(intentRefresh);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
