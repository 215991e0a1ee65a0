/*
 * Base activity for action-bar screens that routes key events, resume and new intents into
 * translation handling, gated on Config.load(...).isEnabled at each call. On resume it either
 * writes one pending Translation into a tagged TextView or hands the whole activity to
 * UIParser.replaceActivity. A start-translation intent sets translationStarting and opens the
 * translator through the shared ActivityContent, which onCreate must create first.
 */
package com.torvilix.plugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvilix.plugin.aspect.TorvilixAspect;
import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.core.ActivityContent;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.model.Translation;
import com.torvilix.plugin.parser.UIParser;

import java.util.ArrayList;

/**
 * Parent class to replace ActionBarActivity with, to support Torvilix Translations.
 * Translatable activities should inherit this class in order for Torvilix to hook them.
 * This class also supports in-app dialog translation: on resume, a TextView tagged with
 * a Translation gets that text instead of a full activity replacement.
 *
 */
public class TranslatableActionBarActivity extends ActionBarActivity implements ITranslatableActivity {

	/**
	 * Created in onCreate; dispatchKeyEvent, onNewIntent and setOptionsMenuReference dereference
	 * it, so they rely on onCreate having run.
	 */
	private ActivityContent activityContent;
	/**
	 * Set to true by a start-translation intent; in this class it is cleared only through
	 * setTranslationStarting.
	 */
	private boolean translationStarting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContent = new ActivityContent();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Config.load is called again on every key event rather than cached in a field.
		Configuration conf = Config.load(getBaseContext());
		
		if (conf.isEnabled) {
			// keyHandler runs only when translation is enabled, and whatever it returns, the event
			// is still passed to super.dispatchKeyEvent.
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
		
		Configuration conf = Config.load(getBaseContext());
		
		if (conf.isEnabled) {
			// Look for an in-app target view carrying a Translation.
			ArrayList<View> vlist = new ArrayList<View>();
			// The scan starts at the decor view, so it covers the whole window's view tree and not
			// just the content view.
			View root = this.getWindow().getDecorView();

			// A decor view that is not a group is added as it is, and the TextView check below
			// then filters it.
			if (root instanceof ViewGroup)
				getViewTree((ViewGroup)root, TextView.class, vlist);
			else
				vlist.add(root);

			Translation tr = null;
			TextView target = null;
			
			// Only the first TextView whose tag is a Translation is used, in depth-first child
			// order.
			for (View view : vlist) {
				
				if (!(view instanceof TextView))
					continue;
				
				if (view.getTag(InAppDialog.INAPP_TARGET_VIEW_TAG) instanceof Translation) {
					
					tr = (Translation)view.getTag(InAppDialog.INAPP_TARGET_VIEW_TAG);
					target = (TextView)view;
					// Clearing the tag consumes the pending Translation, so a later resume falls
					// back to replaceActivity instead of applying it again.
					view.setTag(InAppDialog.INAPP_TARGET_VIEW_TAG, null);
					break;
				}
				else if (view.getTag(InAppDialog.INAPP_TARGET_VIEW_TAG) instanceof Integer) {
					Log.w("TranslatableActionBarActivity", "onResume(): inapp target view found, but no Translation");
				}
			}

			// Both are set together, so a found Translation replaces the full activity pass with a
			// single-view update.
			if (target != null && tr != null) {
				UIParser.flipTV(target, tr.text);
			}
			else
				UIParser.replaceActivity(this);
		}
	}

	public static ArrayList<View> getViewTree(ViewGroup root) {
		return getViewTree(root, null, new ArrayList<View>());
	}

	public static ArrayList<View> getViewTree(ViewGroup root, Class<? extends View> supertype) {
		return getViewTree(root, supertype, new ArrayList<View>());
	}
	
	/**
	 * Depth-first walk that adds only leaves: a ViewGroup is recursed into but never added itself,
	 * even when it matches supertype, and a null supertype keeps every leaf. For example, a layout
	 * holding a TextView and a FrameLayout with an ImageView yields just the TextView for
	 * TextView.class.
	 */
	private static ArrayList<View> getViewTree(ViewGroup root, Class<? extends View> supertype, ArrayList<View> list) {
	
		for (int N=0; N<root.getChildCount(); ++N) {
			
			View v; 
			if ((v = root.getChildAt(N)) instanceof ViewGroup)
				getViewTree((ViewGroup)v, supertype, list);
			else if (supertype == null || supertype.isInstance(v))
				list.add(v);
		}
		
		return list;
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the start-translation action is handled here; any other new intent just reaches
        // super.
        if (Constants.START_TRANSLATION_INTENT_ACTION.equals(intent.getAction())) {
        	translationStarting = true;
        	activityContent.startTranslatorActivity(this, Config.load(this));
        }

    }	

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
	 * Use this method when the program needs to provide a reference for the Options Menu.
	 * 
	 * @param menu Reference for the Options Menu currently in memory.
	 */
	@Override
	public void setOptionsMenuReference(Menu menu) {
		this.activityContent.optionsMenu = menu;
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
