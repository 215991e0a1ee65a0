/*
 * Makes a preference screen translatable in place. It reads its settings through Config.get in the
 * list, key and resume paths, and through Config.load when a translation intent arrives. Besides
 * replacing the activity on resume, it hooks the preference list so that each scroll callback
 * reruns UIParser.replaceView over the list while the configuration is enabled. Key events, the
 * translation intent and the session request result follow the same path as the other translatable
 * activities.
 */
package com.torvilix.plugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.ListView;

import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.core.ActivityContent;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.parser.ResourceCache;
import com.torvilix.plugin.parser.UIParser;

public class TranslatablePreferenceActivity extends PreferenceActivity implements ITranslatableActivity {

	/**
	 * Built in onCreate. The key, intent and menu methods read it and rely on that order.
	 */
	private ActivityContent activityContent;
	private boolean translationStarting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activityContent = new ActivityContent();
	}
	
	/**
	 * Each call fetches the superclass list and installs a new scroll listener on it. That
	 * listener takes the place of any listener set before, including one from an earlier call of
	 * this method.
	 */
	@Override
	public ListView getListView() {	
		ListView lv = super.getListView();
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			// onScroll can fire many times during a single fling, and each time the configuration
			// is checked and the whole list view is passed to replaceView.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (Config.get(getBaseContext()).isEnabled)
					UIParser.replaceView(TranslatablePreferenceActivity.this, view);
			}
		});

		return lv;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// keyHandler runs only when the configuration is enabled. The event is still handed to the
		// superclass dispatch on every path.
		Configuration conf = Config.get(getBaseContext());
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

		Configuration conf = Config.get(getBaseContext());
		// Config.get is called on every resume, so replacement follows the current isEnabled
		// value.
		if (conf.isEnabled) UIParser.replaceActivity(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
		if (Constants.START_TRANSLATION_INTENT_ACTION.equals(intent.getAction())) {
			// Unlike the other paths in this class, the translator launch uses Config.load. The
			// flag is set before that call.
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
		// Runs only for the session request code. The resource cache is reloaded and its
		// reload-needed flag cleared, then the activity is replaced and RefreshScreen is opened.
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
