/*
 * Relays a start-translation request to the activity class named in the activity_class extra, or
 * opens the settings dialog, and then finishes in onCreate. onNewIntent repeats the same dispatch,
 * but does not finish, for intents delivered to an existing instance.
 */
package com.torvilix.plugin.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.util.TorvilixUtils;

public class RefreshScreen extends TranslatableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Constants.START_TRANSLATION_INTENT_ACTION.equals(this.getIntent().getAction())) {
			String className = this.getIntent().getExtras().getString("activity_class");
			try {
				// An unknown class name only prints the stack trace; nothing is started, and this
				// screen still finishes.
				Intent trintent = new Intent(this, Class.forName(className));
				// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target forward and
				// delivers the intent to its onNewIntent instead of creating a new one.
				trintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				trintent.setAction(Constants.START_TRANSLATION_INTENT_ACTION);
				startActivity(trintent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
		} else if (Constants.OPEN_SETTINGS_DIALOG_INTENT_ACTION.equals(this.getIntent().getAction())) { 
			
			TorvilixUtils.openSettingsDialog();
		}

		// finish() runs for every action, whether it matched a branch or not.
		finish();

	}	
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        if (Constants.START_TRANSLATION_INTENT_ACTION.equals(intent.getAction())) {
            String className = intent.getExtras().getString("activity_class");
            try {
            	Intent trintent = new Intent(this, Class.forName(className));
            	trintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	trintent.setAction(Constants.START_TRANSLATION_INTENT_ACTION);
            	startActivity(trintent);
            
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (Constants.OPEN_SETTINGS_DIALOG_INTENT_ACTION.equals(intent.getAction())) { 

        	TorvilixUtils.openSettingsDialog();
        }
        
    }	
}
