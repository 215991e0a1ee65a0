/*
 * Attaches a Samsung S Pen Air Button menu to a view and turns each picked item into a translation
 * action. addSamsungAirButton sets up the Look SDK and, if the Air Button feature is enabled,
 * builds an Air Button from one adapter that is cached in a static field. Its listener finds an
 * Activity from the view's context and acts by item position: position 0 opens the in-app
 * translation dialog for the view's text, 1 opens the current app in the translator, and 2 moves
 * the display language to the next preferred language. The cached adapter and the current-language
 * index are static, so they stay the same across views and activities in the process.
 */
package com.torvilix.plugin.samsung;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.look.Slook;
import com.samsung.android.sdk.look.airbutton.SlookAirButton;
import com.samsung.android.sdk.look.airbutton.SlookAirButton.ItemSelectListener;
import com.samsung.android.sdk.look.airbutton.SlookAirButtonAdapter;
import com.samsung.android.sdk.look.airbutton.SlookAirButtonAdapter.AirButtonItem;
import com.torvilix.plugin.R;
import com.torvilix.plugin.activity.InAppDialog;
import com.torvilix.plugin.activity.RefreshScreen;
import com.torvilix.plugin.aspect.TorvilixAspect;
import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.core.ActivityContent;
import com.torvilix.plugin.model.ApplicationInformation;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.model.StringResource;
import com.torvilix.plugin.nativer_launcher.NativerLauncher;
import com.torvilix.plugin.parser.ResourceCache;
import com.torvilix.plugin.parser.UIParser;

public class Look {
	private static final String TAG = "com.torvilix.plugin.samsung.Look";	
	/**
	 * Built once, from the context of the first call; later calls reuse it, so its icons and
	 * labels come from that first context's resources.
	 */
	private static SlookAirButtonAdapter sLookAdapter;
	/**
	 * Index into config.prefLangCodes of the language changeLanguage picked last; it starts at 0
	 * and is shared process-wide.
	 */
	private static int currPreferredLanguage = 0;
	
	/**
	 * Item order sets the positions handled in onItemSelected: 0 translates a word, 1 translates
	 * the app and 2 changes the language. Each item's data is null.
	 */
	private static SlookAirButtonAdapter getAirButtonAdapter(Context context) {
		if (sLookAdapter == null) {
			
			sLookAdapter = new SlookAirButtonAdapter();
			sLookAdapter.addItem(new AirButtonItem(context.getResources()
					.getDrawable(R.drawable.translate_word), context
					.getResources()
					.getString(
							R.string.torvilix_translation_start_word), null));
			sLookAdapter
					.addItem(new AirButtonItem(context.getResources()
							.getDrawable(R.drawable.translate_app_logo),
							context.getResources().getString(
									R.string.torvilix_translation_start_app),
							null));
			sLookAdapter.addItem(new AirButtonItem(context.getResources()
					.getDrawable(R.drawable.change_language), context
					.getResources().getString(
							R.string.torvilix_translation_change_language),
					null));
		}
		return sLookAdapter;
	}
	
	/**
	 * Add Samsung S-PEN Air Button menu
	 * 
	 * @param view
	 */
	public static void addSamsungAirButton(View view) {
		Slook slook = new Slook();
		try {
			// Devices without Samsung SDK support throw SsdkUnsupportedException here, and the
			// view gets no Air Button.
			slook.initialize(view.getContext());
		} catch (SsdkUnsupportedException e) {
			// Device does not support Samsung Look API
			Log.d(TAG, "Device does not support Samsung Look API ");
			return;
		}

		// Check Look (Air Button) feature support
		if (slook != null
				&& slook.isFeatureEnabled(1)) {
			SlookAirButton airButton = new SlookAirButton(view, Look.getAirButtonAdapter(view.getContext()), 2);
			airButton.setDirection(-1);
			airButton.setBounceEffectEnabled(true);
			airButton.setItemSelectListener(new ItemSelectListener() {
				@Override
				public void onItemSelected(View view, int position, Object data) {
					Activity activity = null;
					// The context may be the Activity itself or a ContextWrapper directly around
					// one; any other context leaves activity null, and the selection is ignored.
					if (view.getContext() instanceof Activity) {
						activity = (Activity) view.getContext();
					}
					else if (view.getContext() instanceof ContextWrapper) {
						ContextWrapper wrappedContext = (ContextWrapper) view.getContext();
						if (wrappedContext.getBaseContext() instanceof Activity)
							activity = (Activity) wrappedContext.getBaseContext();
					}
					// No Activity, no context. Return
					if (activity == null || position < 0)
						return;
				    switch (position) {
				        case 0: { // Translate word
				        	// The cast expects the anchor view to be a TextView; any other view
				        	// type throws ClassCastException here.
				        	openTranslateDialog(activity, (TextView)view);
				            break;
				        }
				        case 1: { // Execute application in the translator
				        	loadApplicationToTorvilix(activity);
				            break;
				        }
				        case 2: {
				            if (view.getContext() != null) {
				            	changeLanguage(activity);
				            }
				            break;
				        }
				        case 3: {
				            if (view.getContext() != null) {
				            	loadApplicationWithSelectedString(activity, ((TextView)view).getText().toString());
				            }
				            break;
				        }
				    }
				}
			});
		}
		else {
			Log.w(TAG, "S-PEN functionality not supported");
		}
	}
	
	/**
	 * Open the in-app translation dialog for the selected text.
	 * @param activity
	 * @param selectedWordtextview - the TextView that is open at the moment.
	 */
	public static void openTranslateDialog(Activity activity, TextView selectedWordtextview) {	
		// appInfo is filled as far as possible; if a package lookup throws, the error is logged
		// and the object is still sent with whatever fields were set before the failure.
		ApplicationInformation appInfo = new ApplicationInformation();
		try {
			final PackageManager pm = activity.getPackageManager(); 
			final PackageInfo packageInfo= pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
	        appInfo.appName =  pm.getApplicationLabel(packageInfo.applicationInfo) + "";
	        appInfo.appDeveloper = "";
	        appInfo.packageName = activity.getApplicationContext().getPackageName();
	        appInfo.appVersion = activity.getPackageManager().getPackageInfo(appInfo.packageName, 0).versionName;
		} catch (Exception e) {
			// Uses ActivityContent's class name as the log tag, not TAG.
			Log.d(ActivityContent.class.getName(), e.getMessage(), e);
		}

		// Maps the shown text back to a string resource; a null idString means no match, so the
		// user gets a toast and no dialog opens.
		final StringResource sr = TorvilixAspect.getStringResource(selectedWordtextview.getText().toString());
		if(sr.idString == null ) {
			Toast.makeText(activity, "This text is not translatable", Toast.LENGTH_LONG).show();
			return;
		}
		// The explicit component points at the translator's in-app dialog activity. The extras
		// carry the resource id, its aIndex, the raw selected text and the app information.
		final Intent intent =  new Intent();
		intent.setComponent(new ComponentName(Constants.SEND_SCREEN_INTENT_PACKAGE,
				Constants.SEND_SCREEN_INTENT_CLASS_IN_APP_TRANSLATION_DIALOG_ACTIVITY));
		intent.putExtra(Constants.SESSIONGETTER_SELECTED_RESOURCE, sr.idString);
		intent.putExtra(Constants.SESSIONGETTER_SELECTED_RESOURCE_AINDEX, sr.aIndex);
		intent.putExtra(Constants.SESSIONGETTER_SELECTED_WORD, selectedWordtextview.getText().toString());
		intent.putExtra(Constants.SEND_SCREEN_BUNDLE_KEY_APPINFO, appInfo);
		try {
			// An ActivityNotFoundException from this call leads to the not-installed alert below.
			InAppDialog translateDialog = new InAppDialog(activity);
			translateDialog.enterFromView(selectedWordtextview, intent);
		}
		catch(android.content.ActivityNotFoundException e) { // The translator app is not installed
			Log.w("Torvilix plugin", "Translator app is not installed.", e);
			// Shown only when the translator activity can't be found. "Yes" opens the app store
			// page for the translator package, and "No" just closes the dialog.
			AlertDialog alertDialog = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getResources().getString(R.string.torvilix_translator_not_installed_title)).setMessage(activity.getResources().getString(R.string.torvilix_translator_not_installed_text)).setPositiveButton(activity.getResources().getString(R.string.torvilix_start_translator_yes), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
					try {
						int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					} catch (Exception e) {
						Log.e("TorviLixPlugin", "Error getting version");
					} 
					
					// Opens the store listing for NATIVER_PACKAGE_NAME through NativerLauncher.
					NativerLauncher managerLauncher = new NativerLauncher(activity);
					managerLauncher.launchApplicationStore(NativerLauncher.NATIVER_PACKAGE_NAME);
		        }
		     }).setNegativeButton(activity.getString(R.string.torvilix_start_translator_no), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        }
			     }).show();
		    }
	}
	
	private static void loadApplicationWithSelectedString(Activity activity, String selectedWord) {
		Log.w(TAG, "unconnected function. should never happened: loadApplicationWithSelectedString()");
	}
	
	/**
	 * Load current application in the translator
	 * 
	 * @param ctx
	 */
	private static void loadApplicationToTorvilix(Activity ctx) {
		// Starts the translator for this activity with the stored configuration; null is passed as
		// the third argument.
		ActivityContent ac = new ActivityContent();
		Configuration c = com.torvilix.plugin.config.Config.get(ctx);
		ac.startTranslatorActivity(ctx, c, null);
	}
	
	private static void changeLanguage(Activity act) {
		Configuration config = com.torvilix.plugin.config.Config.get(act);
		
		// With no preferred languages set, the user only sees a prompt to choose some; the
		// configuration and UI stay as they are.
		if(config.prefLangCodes == null || config.prefLangCodes.length <= 0) {
			new CustomToast(act, act.getString(R.string.torvilix_select_preferred_language), 4500L).show();
		}
		else {
			//Get next preferred language
			if(currPreferredLanguage+1<config.prefLangCodes.length)
				currPreferredLanguage++;
			else
				currPreferredLanguage = 0;
			
			// The index is moved forward before use and wraps to 0 at the end of the list. For
			// example, with 3 codes and index 2 it becomes 0, and from 0 it becomes 1. So the
			// first press after start selects the second code when more than one exists. If the
			// list has shrunk since the last press and the index is now past its end, the index
			// resets to 0.
			config.displayLanguage=config.prefLangCodes[currPreferredLanguage];
			
			new CustomToast(act, act.getString(R.string.torvilix_change_language_warning, config.prefLangCodes[currPreferredLanguage]), 3500L).show();
			// The configuration is saved before the resource cache is reloaded and the activity is
			// replaced, so those later steps run after the new display language is stored.
			Config.save(act, config);
			
			ResourceCache.reload(act);
			// Clears the reload-needed flag, because the cache was just reloaded.
			Config.setCacheReloadNeeded(act, false);
			UIParser.replaceActivity(act);
			
			//RefreshScreen is transparent Activity launched on the top and closed soon to refresh the UI according to new language
			
			Intent displayIntent = new Intent(act, RefreshScreen.class);
			act.startActivity(displayIntent);
			
		}
	}
}
