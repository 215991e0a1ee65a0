/*
 * Adds in-place translation to a tab activity. On resume, if the loaded configuration is enabled,
 * UIParser.replaceActivity runs. A start-translation intent raises translationStarting and opens
 * the translator through ActivityContent. A session request result reloads the resource cache and
 * then replaces and refreshes the screen. It does not override dispatchKeyEvent, so keys here
 * never pass through ActivityContent.keyHandler.
 */
package com.torvilix.plugin.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.core.ActivityContent;
import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.parser.ResourceCache;
import com.torvilix.plugin.parser.UIParser;

public class TranslatableTabActivity extends TabActivity implements ITranslatableActivity {

	/**
	 * Created in onCreate and used by onNewIntent and setOptionsMenuReference, so those depend on
	 * onCreate having run.
	 */
	private ActivityContent activityContent;
	private boolean translationStarting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activityContent = new ActivityContent();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The configuration is loaded on each resume, so toggling it takes effect the next time
		// the tabs come to the front.
		if (Config.load(getBaseContext()).isEnabled)
			UIParser.replaceActivity(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
		if (Constants.START_TRANSLATION_INTENT_ACTION.equals(intent.getAction())) {
			// Raised before the translator is launched, so readers of isTranslationStarting see
			// true from that point on.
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
		// Stores the menu on the helper, which must already exist from onCreate.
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

		// Acts only on the session request code, reloading the cache and clearing its flag before
		// the screen is replaced and RefreshScreen is started.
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
