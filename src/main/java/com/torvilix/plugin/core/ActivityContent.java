/*
 * Lets the user capture the texts on the current activity screen and send them to a separate
 * translator app, started either by a volume-key gesture or by a direct call. keyHandler counts
 * volume-button releases, and a full up, up, down, down sequence leads to translatorDialog. That
 * method may first ask for confirmation in a popup, then checks that translation is enabled and
 * calls startTranslatorActivity. startTranslatorActivity gathers the view texts, options-menu
 * titles and dialog texts into one Screen, bundles it with the configuration and app details, and
 * launches the translator by explicit component. If the translator is missing, it offers to open
 * the app store instead.
 */
package com.torvilix.plugin.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.torvilix.plugin.R;
import com.torvilix.plugin.aspect.TorvilixAspect;
import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.model.ApplicationInformation;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.model.Screen;
import com.torvilix.plugin.model.ScreenData;
import com.torvilix.plugin.model.StringResource;
import com.torvilix.plugin.nativer_launcher.NativerLauncher;

public class ActivityContent {
	/**
	 * Progress through the gesture: keyUp counts volume-up releases (0 to 2) and keyDown counts
	 * volume-down releases that come after two ups. Both counters are cleared when the dialog's
	 * "no" button is pressed.
	 */
	private int keyUp = 0;
	private int keyDown = 0;

	public Menu optionsMenu;

	/**
	 * Returns true to consume volume keys, both press and release, only when the configured start
	 * mode includes the volume button. Otherwise the key is left to the system.
	 */
	public boolean keyHandler(KeyEvent event, Activity activity) {
		if (Config.get(activity).startTranslation != Configuration.MODE_VOLUME_BUTTON
				&& Config.get(activity).startTranslation != Configuration.MODE_BOTH) {
			return false;
		}

		int action = event.getAction();

		switch (event.getKeyCode()) {

		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP) {
				// A third volume-up, or any volume-up after a down, clears both counters instead
				// of counting. For example, up, up, up leaves keyUp at 0, not 1.
				if (keyUp < 2 && keyDown == 0) {
					keyUp++;
				} else {
					keyDown = 0;
					keyUp = 0;
				}
			}
			// Presses are consumed too, but only releases advance the sequence.
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_UP) {
				// A down only counts once exactly two ups have been seen. A down at the start, or
				// a third down, clears everything.
				if (keyDown < 2 && keyUp == 2) {
					keyDown++;
				} else {
					keyDown = 0;
					keyUp = 0;
				}
				// Only reachable as 2 + 2, after up, up, down, down. Counters are reset before the
				// dialog opens so the next gesture starts from zero.
				if (keyUp + keyDown == 4) {
					keyDown = 0;
					keyUp = 0;
					translatorDialog(activity);
				}
			}
			return true;

		default:
			break;
		}
		return false;
	}

	public void translatorDialog(Activity activity) {
		Configuration config = Config.load(activity);

		// Hides the soft keyboard of whichever view has focus before the popup or the translator
		// appears.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		if (config.isPopupEnabled) {
			makeDialog(activity);
		} else {
			checkTranslationEnabled(activity);
		}
	}

	/**
	 * Confirmation popup. "Yes" clears the stored count of refusals and proceeds. Each "no"
	 * increments that count, and the third consecutive "no" turns translation off in the saved
	 * configuration and removes the plugin's notification.
	 */
	private void makeDialog(final Activity activity) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
		alertbox.setCancelable(true);
		alertbox.setTitle(activity.getString(R.string.torvilix_start_translator_title));
		alertbox.setMessage(activity.getString(R.string.torvilix_start_translator_text));

		alertbox.setPositiveButton(activity.getString(R.string.torvilix_start_translator_yes), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Config.setNoPressedCount(activity, 0);
				checkTranslationEnabled(activity);
			}

		});
		alertbox.setNegativeButton(activity.getString(R.string.torvilix_start_translator_no), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				keyDown = 0;
				keyUp = 0;

				int count = Config.getNoPressedCount(activity) + 1;
				Config.setNoPressedCount(activity, count);
				Log.d("nocount", " " + count);
				// For example, with no "yes" in between, refusals give counts 1, 2, then 3, and
				// the third one disables the feature.
				if (count >= 3) {
					Configuration config = Config.get(activity);
					config.isEnabled = false;
					Config.save(activity, config);

					NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
					notificationManager.cancel(123456789);
				}
			}
		});
		alertbox.create();
		alertbox.show();
	}

	private void checkTranslationEnabled(Activity activity) {
		// The configuration is loaded again here, so a "yes" on the popup still does nothing if
		// translation was disabled in the meantime.
		Configuration config = Config.load(activity);
		if (config.isEnabled) {
			startTranslatorActivity(activity, config);
		}
	}

	public void startTranslatorActivity(Activity activity, Configuration config) {
		this.startTranslatorActivity(activity,config,null);
	}
	/**
	 * selectedTranslateableWord may be null. It is only sent when it has non-whitespace content.
	 */
	public void startTranslatorActivity(Activity activity, Configuration config,String selectedTranslateableWord) {
		Screen screen;

		View dView = activity.getWindow().getDecorView();
		BFS bfs = new BFS();
		// Starts the Screen from the activity's whole window; menu and dialog texts are appended
		// to the same screenDatas list afterwards.
		screen = bfs.walk(dView);
		// optionsMenu is only set from outside this class; while it is null, no menu titles are
		// sent.
		if (this.optionsMenu != null) {
			ScreenData scrData;
			Log.d("plugin", "menu is not null, iterating");
			for (int i = 0; i < this.optionsMenu.size(); i++) {
				MenuItem item = this.optionsMenu.getItem(i);
				// an item with only an icon has no title to capture
				if (item.getTitle() == null) {
					continue;
				}
				String text = bfs.getHtmlString(item.getTitle());
				Log.d("plugin", "menuitem: " + text);
				StringResource strRes = TorvilixAspect.getStringResource(text);
				// The display text is overwritten with the menu title as converted here, whatever
				// the looked-up resource held.
				strRes.displayText = text;
				scrData = new ScreenData();
				scrData.stringResource = strRes;
				screen.screenDatas.add(scrData);
			}
		}
		
		// collect the texts of dialogs that are currently showing
		if (TorvilixAspect.aspectOf().shownDialogs != null) {
			for (Dialog dialog : TorvilixAspect.shownDialogs) {
				// Dialogs that are null or already dismissed are skipped, so only visible dialog
				// texts are added.
				if (dialog != null && dialog.isShowing()) {
					Screen dialogScr = bfs.walk(dialog.getWindow().getDecorView());
					for (ScreenData scrData : dialogScr.screenDatas) {
						screen.screenDatas.add(scrData);
					}
				}
			}
		}

		Log.d("Screen", Integer.toString(screen.describeContents()));
		
		Log.d(ActivityContent.class.getName(), "Done.");

		Log.d(ActivityContent.class.getName(), "Creating intent.");
		Intent dInt = new Intent();
		// Explicit component, so only the translator app defined in Constants can receive the
		// screen. FLAG_ACTIVITY_NEW_TASK puts it in its own task.
		dInt.setComponent(new ComponentName(Constants.SEND_SCREEN_INTENT_PACKAGE, Constants.SEND_SCREEN_INTENT_CLASS));
		dInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ApplicationInformation applicationInformation = new ApplicationInformation();
		// obtain local info
		try {
			// Any failure here is only logged, and the intent is still sent with whatever
			// application fields were filled before the error.
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			applicationInformation.appName = packageManager.getApplicationLabel(packageInfo.applicationInfo) + "";
			applicationInformation.appDeveloper = "";

			applicationInformation.packageName = activity.getApplicationContext().getPackageName();
			applicationInformation.appVersion = activity.getPackageManager().getPackageInfo(applicationInformation.packageName, 0).versionName;
		} catch (Exception ex) {
			Log.d(ActivityContent.class.getName(), ex.getMessage(), ex);
		}
		
		Bundle extras = new Bundle();
		// Sends the plugin API level so the receiving app can tell which bundle layout to expect.
		extras.putInt(Constants.SEND_SCREEN_BUNDLE_KEY_API_LEVEL, Constants.PLUGIN_API_LEVEL);
		Log.d("screen",screen.toString());
		extras.putParcelable(Constants.SEND_SCREEN_BUNDLE_KEY_SCREEN, screen);
		extras.putParcelable(Constants.SEND_SCREEN_BUNDLE_KEY_CONFIG, config);
		extras.putParcelable(Constants.SEND_SCREEN_BUNDLE_KEY_APPINFO, applicationInformation);

		if(selectedTranslateableWord!=null&&selectedTranslateableWord.trim().length()>0)
			extras.putString(Constants.SEND_SCREEN_BUNDLE_KEY_SELECTED_WORD, selectedTranslateableWord);
		
		dInt.putExtras(extras);
		Log.d(ActivityContent.class.getName(), "Created intent.");
		// get a reference to the notification manager
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
		// Same notification id as the one cancelled when the feature is disabled.
		notificationManager.cancel(123456789);

		try {
			Log.d(ActivityContent.class.getName(), "Starting activity.");
			activity.startActivity(dInt);
		} catch (ActivityNotFoundException ex) {

			// The translator app is not installed: offers to open the store page for it. If
			// launching the store fails, a toast is shown.
			Log.e(ActivityContent.class.getName(), "Starting activity failed.", ex);
			AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
			alertbox.setCancelable(true);
			alertbox.setTitle(activity.getString(R.string.torvilix_notification_title));
			alertbox.setMessage(activity.getString(R.string.torvilix_translator_not_installed_text));

			alertbox.setPositiveButton(activity.getString(R.string.torvilix_start_translator_yes), new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						NativerLauncher launcher = new NativerLauncher(activity);
						launcher.launchApplicationStore(NativerLauncher.NATIVER_PACKAGE_NAME);
					} catch (Exception exception) {
						Toast.makeText(activity, activity.getString(R.string.torvilix_start_translator_error), Toast.LENGTH_SHORT).show();
					}
				}
			});

			alertbox.setNegativeButton(activity.getString(R.string.torvilix_start_translator_no), new OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Declining also clears the gesture counters.
					keyDown = 0;
					keyUp = 0;
				}
			});
			alertbox.create();
			alertbox.show();
		} catch (Exception ex) {
			// Any other failure to start the activity is only printed, and the user gets no
			// dialog.
			ex.printStackTrace();
		}
	}
}
