/*
 * Adapts the platform launcher activity so that its screen can be translated in place. On each
 * resume, if the loaded configuration is enabled, UIParser.replaceActivity runs over this
 * activity, and key events are first offered to the ActivityContent helper. An intent with the
 * start-translation action raises translationStarting and has ActivityContent open the translator.
 * A session request result reloads the resource cache and then replaces and refreshes the screen.
 */
package com.torvilix.plugin.activity;

import android.app.LauncherActivity;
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

public class TranslatableLauncherActivity extends LauncherActivity implements ITranslatableActivity {

	/**
	 * Created in onCreate, so dispatchKeyEvent, onNewIntent and setOptionsMenuReference depend on
	 * onCreate having run first.
	 */
	private ActivityContent activityContent;
	// when the user wants to translate, then onNewIntent is called -> translation is starting
	private boolean translationStarting = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activityContent = new ActivityContent();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The configuration is loaded again for every key event. keyHandler runs only when it is
		// enabled, and the event reaches the superclass dispatch on every path.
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
		if (conf.isEnabled)
			UIParser.replaceActivity(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
		if (Constants.START_TRANSLATION_INTENT_ACTION.equals(intent.getAction())) {
			// The flag is set before startTranslatorActivity is called, so any read of
			// isTranslationStarting during that call already sees true.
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
		if (requestCode == Constants.SESSIONGETTER_REQUEST_CODE) {
			// Only the session request code is acted on. The cache is reloaded and its
			// reload-needed flag cleared before the activity is replaced again and RefreshScreen
			// is started.
			ResourceCache.reload(this);
			Config.setCacheReloadNeeded(this, false);
			UIParser.replaceActivity(this);
			
			Intent refresh = new Intent(this, RefreshScreen.class);
        	startActivity(refresh);
		
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
