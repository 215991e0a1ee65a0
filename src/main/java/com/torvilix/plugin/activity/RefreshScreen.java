package com.torvilix.plugin.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torvilix.plugin.util.TorvilixUtils;

/**
 * Forwards the TRANSLATE or OPENSETTINGS action and then finishes itself.
 */
public class RefreshScreen extends TranslatableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ("com.torvilix.plugin.TRANSLATE".equals(this.getIntent().getAction())) {
			String className = this.getIntent().getExtras().getString("activity_class");
			try {
				// "activity_class" must be a fully qualified class name. An unknown name is only
				// printed, and nothing starts.
				Intent trintent = new Intent(this, Class.forName(className));
				// If the target is already on top, this reuses it, and it receives the action
				// through onNewIntent().
				trintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				trintent.setAction("com.torvilix.plugin.TRANSLATE");
				startActivity(trintent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
		} else if ("com.torvilix.plugin.OPENSETTINGS".equals(this.getIntent().getAction())) { 
			
			TorvilixUtils.openSettingsDialog();
		}

		// Finishes for every action, including unrecognised ones.
		finish();

	}	
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        if ("com.torvilix.plugin.TRANSLATE".equals(intent.getAction())) {
            String className = intent.getExtras().getString("activity_class");
            try {
            	Intent trintent = new Intent(this, Class.forName(className));
            	trintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	trintent.setAction("com.torvilix.plugin.TRANSLATE");
            	startActivity(trintent);
            
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if ("com.torvilix.plugin.OPENSETTINGS".equals(intent.getAction())) { 

        	TorvilixUtils.openSettingsDialog();
        }
        
    }	
}
