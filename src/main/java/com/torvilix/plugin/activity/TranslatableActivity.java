package com.torvilix.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.core.ActivityContent;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.model.Translation;
import com.torvilix.plugin.parser.UIParser;

import java.util.ArrayList;

/**
 * Extend from this class in order to be able to enable in-context torvilix translation like:
 * 
 * public class TranslateActivityLogin extends TranslatableActivity
 * The TranslatableActivity is an android activity which is able to create translator activity
 * and also translate its UI in place by other torvilix activities 
 */
public class TranslatableActivity extends Activity implements ITranslatableActivity {
	/**
	 * The aim of this class is to be activity context information container
	 * for each translatable activity. Mainly it stores activity states and 
	 * flags and also implements UI translation handlers based on those states
	 * and flags
	 */
	private ActivityContent activityContent;
	private boolean translationStarting = false;

	/**
	 * Runs after super.onCreate; every other member that uses activityContent depends on this
	 * object existing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContent = new ActivityContent();
	}
	 
	/**
	 * The configuration is reloaded on every key event, so toggling it takes effect without
	 * restarting the activity. Both branches return the framework's result.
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

	@Override
	protected void onResume() {
		super.onResume();
		Configuration conf = Config.load(getBaseContext());
		if (conf.isEnabled) {
			ArrayList<View> views = new ArrayList<View>();
			View rootView = getWindow().getDecorView();
			// A decor view that is not a ViewGroup is added whatever its type; the TextView check
			// below filters it.
			if (rootView instanceof ViewGroup) {
				views = getViewTree((ViewGroup) rootView, TextView.class, views);
			} else
				views.add(rootView);

			Translation translation = null;
			TextView targetView = null;
			for (View v : views) {
				if (v instanceof TextView) {
					// The first TextView holding a Translation under this key wins; later views
					// are not examined.
					if (v.getTag(InAppDialog.INAPP_TARGET_VIEW_TAG) instanceof Translation) {
						translation = (Translation) v.getTag(InAppDialog.INAPP_TARGET_VIEW_TAG);
						targetView = (TextView) v;
						// Clearing the tag makes the in-place update happen once; the next resume
						// falls back to replaceActivity.
						v.setTag(InAppDialog.INAPP_TARGET_VIEW_TAG, null);
						break;
					} else {
						// An Integer under the same key marks a target with no Translation yet;
						// the search moves on past it.
						if (v.getTag(InAppDialog.INAPP_TARGET_VIEW_TAG) instanceof Integer) {
							Log.w("TranslatableActivity", "onResume(): inapp target view found, but no Translation");
						}

					}
				}
			}
			if ((targetView != null) && (translation != null)) {
				UIParser.flipTV(targetView, translation.text);
			}
			else {
				UIParser.replaceActivity(this);
			}
		}
	}

	/**
	 * Returns all views belonging to the specified ViewGroup root recursively
	 * 
	 * @param root
	 * @return an arraylist of view objects of views inside a viewgroup root
	 */
	public static ArrayList<View> getViewTree(ViewGroup root) {
		return getViewTree(root, null, new ArrayList<View>());
	}

	/**
	 * Returns all views belonging to the specified ViewGroup root recursively
	 * 
	 * @param root
	 * @param supertype
	 * @return an arraylist of view objects of views belonging to the specified
	 *         supertype inside a viewgroup root
	 */
	public static ArrayList<View> getViewTree(ViewGroup root, Class<? extends View> supertype) {
		return getViewTree(root, supertype, new ArrayList<View>());
	}

	/**
	 * Walks depth-first in child order, appending to and returning the same list. ViewGroups are
	 * only descended into and never added, even when they match supertype. A null supertype adds
	 * every leaf view.
	 */
	private static ArrayList<View> getViewTree(ViewGroup root, Class<? extends View> supertype, ArrayList<View> list) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				getViewTree((ViewGroup) child, supertype, list);
			} else {
				if (supertype != null) {
					if (supertype.isInstance(child)) {
						list.add(child);
					}
				} else {
					list.add(child);
				}
			}
		}
		return list;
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

	/**
	 * Use this function to set option menu reference for the Activity
	 */
	@Override
	public void setOptionsMenuReference(Menu menu) {
		activityContent.optionsMenu = menu;
	}

	/**
	 * Use this function to query if Translation Activity is just being created for this Activity 
	 */
	@Override
	public boolean isTranslationStarting() {
		return translationStarting;
	}

	/**
	 * Use this function to set flag if Translation Activity is just being created for this Activity 
	 */
	@Override
	public void setTranslationStarting(boolean translationStarting) {
		this.translationStarting = translationStarting;
	}
	
}
