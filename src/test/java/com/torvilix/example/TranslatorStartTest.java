/*
 * Exercises the volume-key gesture that hands the current screen to the translator app. keys sends
 * a down and an up event for each code and then idles; lastStarted drains the started-activity
 * queue and returns the newest intent; captured finds the ScreenData for a resource name inside a
 * sent Screen. The tests cover the confirmed gesture and the extras it sends, declining the popup
 * three times, wrong orders and start modes that leave the keys to the app, and the store alert
 * shown when the translator is missing. lastStarted is also used by the other test classes.
 */
package com.torvilix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.model.ApplicationInformation;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Screen;
import com.torvilix.plugin.model.ScreenData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Volume up, up, down, down sends the captured screen to the translator app. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorStartTest {

	private static final int UP = KeyEvent.KEYCODE_VOLUME_UP, DOWN = KeyEvent.KEYCODE_VOLUME_DOWN;

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	static void keys(Activity activity, int... codes) {
		for (int code : codes) {
			// Each key gets a down and an up event, which is a full press.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		// Idles once after the whole sequence, so the popup or started activity is in place when
		// keys returns.
		Host.idle();
	}

	/** The last activity the app started, or null. */
	static Intent lastStarted(Activity activity) {
		Intent last = null;
		// getNextStartedActivity removes the entry it returns, so this loop empties the queue;
		// calling it and ignoring the result clears earlier starts.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			last = next;
		}
		return last;
	}

	static String component(Intent intent) {
		// A null intent gives null, so a test can compare without checking first.
		return intent == null ? null : intent.getComponent().flattenToString();
	}

	private static ScreenData captured(Screen screen, String resource) {
		for (ScreenData data : screen.screenDatas) {
			// Returns the first match, or null if no captured data has that resource name.
			if (resource.equals(data.stringResource.idString)) {
				return data;
			}
		}
		return null;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void confirmedGestureSendsScreenMenuAndDialogsToTheTranslator() throws Exception {
		Host.installTranslator();
		// With the popup enabled, the gesture asks for confirmation before sending.
		Config.save(Host.app(), Config.PLUGIN_ISPOPUPENABLED, true);
		MainActivity activity = Host.launch(MainActivity.class).get();
		// The menu, a dialog, an all-caps button and a password field are set up so the sent
		// screen can be checked for each of them.
		activity.onCreateOptionsMenu(new RoboMenu(activity));
		new AlertDialog.Builder(activity).setMessage(R.string.dialog_message).show();
		((Button) activity.findViewById(R.id.greet)).setAllCaps(true);
		EditText password = new EditText(activity);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		password.setText("typed secret");
		((ViewGroup) activity.findViewById(R.id.hello).getParent()).addView(password);
		// The notification with this id is present before the gesture and must be gone once the
		// screen is sent.
		assertNotNull(shadowOf(notifications()).getNotification(123456789));
		lastStarted(activity);

		keys(activity, UP, UP, DOWN, DOWN);
		AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();

		Intent sent = lastStarted(activity);
		assertEquals("com.torvilix.nativer/com.torvilix.android.activity.plugin.ReceiveScreenActivity", component(sent));
		Bundle extras = sent.getExtras();
		// The bundle needs the test's class loader to unparcel the plugin's Screen, Configuration
		// and ApplicationInformation types.
		extras.setClassLoader(getClass().getClassLoader());
		assertEquals(2, extras.getInt("apilevel"));
		Screen screen = extras.getParcelable("screen");
		assertNotNull(captured(screen, "hello_text"));
		// The all-caps button is captured as not single-line, since upper-case text can wrap.
		assertFalse("all caps can wrap", captured(screen, "greet_button").styleData.isSingleLine());
		assertNotNull(captured(screen, "menu_settings"));
		assertNotNull(captured(screen, "dialog_message"));
		// The typed password text must never show up in any log message.
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse(log.msg, log.msg.contains("typed secret"));
		}
		assertTrue(((Configuration) extras.getParcelable("config")).isEnabled);
		assertEquals("Example", ((ApplicationInformation) extras.getParcelable("appinfo")).appName);
		assertNull(shadowOf(notifications()).getNotification(123456789));
	}

	@Test
	public void threeNoesInARowDisableThePlugin() throws Exception {
		Host.installTranslator();
		Config.save(Host.app(), Config.PLUGIN_ISPOPUPENABLED, true);
		MainActivity activity = Host.launch(MainActivity.class).get();

		// isEnabled is checked before each round, so the plugin is still on after one or two
		// refusals and off only after the third.
		for (int i = 1; i <= 3; i++) {
			assertTrue(Config.load(activity).isEnabled);
			keys(activity, UP, UP, DOWN, DOWN);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			Host.idle();
		}

		assertFalse(Config.load(activity).isEnabled);
		// Once the plugin is disabled, the notification is also gone.
		assertNull(shadowOf(notifications()).getNotification(123456789));
	}

	@Test
	public void aWrongOrderStartsAgainAndModesOneAndThreeLeaveTheKeysToTheApp() throws Exception {
		Host.installTranslator();
		MainActivity activity = Host.launch(MainActivity.class).get();
		lastStarted(activity);

		// Up, down, up, down, down is not the gesture and starts nothing; the correct sequence
		// right after still works, so the wrong order did not leave the detector stuck.
		keys(activity, UP, DOWN, UP, DOWN, DOWN);
		assertNull(lastStarted(activity));
		keys(activity, UP, UP, DOWN, DOWN);
		// The popup is not enabled in this test, so the gesture sends the screen without asking.
		assertTrue(component(lastStarted(activity)).endsWith("ReceiveScreenActivity"));

		for (int mode : new int[] { 1, 3 }) {
			Configuration config = Config.get(activity);
			config.startTranslation = mode;
			// For start modes 1 and 3, saved through Config.save, the same gesture starts nothing.
			Config.save(activity, config);
			keys(activity, UP, UP, DOWN, DOWN);
			assertNull(lastStarted(activity));
		}
	}

	@Test
	public void withoutTheTranslatorTheAlertOffersTheStore() {
		// With activity checking on, the store link opens only because Google Play is installed
		// and its flag is set.
		shadowOf(Host.app()).checkActivities(true);
		Host.installGooglePlay();
		Host.app().getSharedPreferences("APPROUND_CONFIG", 0).edit().putBoolean("googleStoreEnabled", true).commit();
		MainActivity activity = Host.launch(MainActivity.class).get();

		keys(activity, UP, UP, DOWN, DOWN);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(com.torvilix.plugin.R.string.torvilix_translator_not_installed_text),
				shadowOf(alert).getMessage().toString());
		lastStarted(activity);
		// Drains the queue just before the click, so only the store link it opens is read below.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();

		Intent opened = lastStarted(activity);
		// The referrer carries the host package as source, with medium and campaign values as
		// well.
		assertEquals("market://details?id=com.torvilix.nativer&referrer=utm_source%3Dcom.torvilix.example%26utm_medium%3Dplugin%26utm_campaign%3DNLE",
				opened.getDataString());
	}
}
