package com.torvilix.plugin.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import com.torvilix.plugin.aspect.TorvilixAspect;
import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.core.ActivityContent;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.parser.UIParser;

/**
 * Parent class to replace AccountAuthenticatorActivity with, to support Torvilix Translations.
 * Translatable activities should inherit this class in order for Torvilix to hook them.
 * 
 */
public class TranslatableAccountAuthenticatorActivity extends AccountAuthenticatorActivity implements ITranslatableActivity {

	private ActivityContent activityContent;
	private boolean translationStarting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Key events and new intents rely on this having run.
		activityContent = new ActivityContent();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The configuration is reloaded on every key event. Both branches call super, so
		// keyHandler() runs only for its side effects and the event is always dispatched.
		Configuration conf = Config.load(getBaseContext());
		
		if (conf.isEnabled) {
			if (activityContent.keyHandler(event, this)) {
				return super.dispatchKeyEvent(event);
			} else {
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	@TorvilixAspect.ActivityLife
	@Override
	protected void onResume() {
		super.onResume();
		// The activity is replaced on every resume while translation is enabled.
		Configuration conf = Config.load(getBaseContext());
		if (conf.isEnabled)
			UIParser.replaceActivity(this);
	}


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached through RefreshScreen's CLEAR_TOP|SINGLE_TOP relaunch when this instance is on
        // top.
        if (Constants.START_TRANSLATION_INTENT_ACTION.equals(intent.getAction())) {
        	translationStarting = true;
        	activityContent.startTranslatorActivity(this, Config.load(this));
        }
    }

    /**
     * These overrides add nothing beyond the ActivityLife annotation.
     */
    @TorvilixAspect.ActivityLife
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @TorvilixAspect.ActivityLife
    @Override
    protected void onPause() {
    	super.onPause();
    }
	
	/**
	 * Use this method when the program needs to send a reference for the Options Menu.
	 * 
	 * @param menu Reference for the Options Menu currently in memory.
	 */
	@Override
	public void setOptionsMenuReference(Menu menu) {
		this.activityContent.optionsMenu = menu;
	}

	@Override
	public boolean isTranslationStarting() {
		return this.translationStarting;
	}

	@Override
	public void setTranslationStarting(boolean translationStarting) {
		this.translationStarting = translationStarting;
	}

}
