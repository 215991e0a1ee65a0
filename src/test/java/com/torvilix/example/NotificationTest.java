/*
 * Checks the notification the plugin posts while MainActivity is in front, and the two actions
 * that reach the app through RefreshScreen. The launch posts a notification with default texts;
 * pausing the activity cancels it, and resuming posts it again with the texts fetched from the
 * server. Posted notifications are read back by id from Robolectric's shadow NotificationManager,
 * and the settings cog's visibility is found by applying the notification's RemoteViews. The
 * action tests build RefreshScreen with an intent and follow the intent it starts back into the
 * live activity.
 */
package com.torvilix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.torvilix.plugin.activity.RefreshScreen;
import com.torvilix.plugin.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The plugin's notification, and its actions through RefreshScreen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/**
	 * The id the tests look the notification up by; posted() returns null when nothing with this
	 * id is showing.
	 */
	private static final int ID = 123456789;

	@Before
	public void setUp() {
		Host.reset();
	}

	private static Notification posted() {
		return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(ID);
	}

	private static int cogVisibility(Notification notification) {
		// RemoteViews only describe a layout, so they are applied into a throwaway FrameLayout to
		// get real views whose visibility can be read.
		View content = notification.contentView.apply(Host.app(), new FrameLayout(Host.app()));
		return content.findViewById(com.torvilix.plugin.R.id.torvilix_notification_settings_icon).getVisibility();
	}

	@Test
	public void postedAtLaunchCancelledOnPauseAndPostedAgainWithTheServersTexts() throws Exception {
		Host.installTranslator();
		ActivityController<MainActivity> controller = Host.launch(MainActivity.class);
		Notification first = posted();
		// The first posting uses the default title, before the server's texts have arrived.
		assertEquals("Translate this app", first.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(View.VISIBLE, cogVisibility(first));

		controller.pause();
		assertNull(posted());
		// Idling the main looper after the resume lets the notification check finish, so the
		// repost carries the server's title and the orange icon.
		controller.resume();
		Host.idle();

		assertEquals("Translate Example", posted().extras.getString(Notification.EXTRA_TITLE));
		assertEquals(com.torvilix.plugin.R.drawable.torvilix_notification_orange, posted().getSmallIcon().getResId());
		// Where views in the notification can be clicked, the notification as a whole has no
		// content intent.
		assertNull(posted().contentIntent);

		// Android 2.3.3 (API 10) has no clickable views in a notification: the whole of it translates
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
		// Pausing and resuming reposts it under the lowered SDK level, now with a content intent
		// whose saved intent has the translate action.
		controller.pause().resume();
		assertEquals("com.torvilix.plugin.TRANSLATE", shadowOf(posted().contentIntent).getSavedIntent().getAction());
	}

	@Test
	public void theDefaultTextsAreTranslatedTheIconIsTheNamedOneAndTheCogNeedsTheTranslator() {
		// Marking the check done keeps the launch from fetching server texts, so the default title
		// and the stored icon name stay in force.
		Config.setNotificationCheckedNow(Host.app());
		// The icon is given as a resource name in package:type/name form and resolves to the
		// example app's drawable.
		Host.app().getSharedPreferences("APPROUND_CONFIG", 0).edit()
				.putString("notifImagePath", "com.torvilix.example:drawable/app_icon").commit();
		// A stored translation for the default title's key, which the posted title must use.
		Host.storeTranslation(Host.app(), "torvilix_notification_title", "Diese App übersetzen");
		Host.launch(MainActivity.class);

		assertEquals("Diese App übersetzen", posted().extras.getString(Notification.EXTRA_TITLE));
		// No translator is installed in this test, so the cog is hidden.
		assertEquals(View.GONE, cogVisibility(posted()));
		assertEquals(R.drawable.app_icon, posted().getSmallIcon().getResId());
	}

	@Test
	public void notPostedInVolumeKeyModeNorWhileATranslationStarts() throws Exception {
		Host.installTranslator();
		ActivityController<MainActivity> controller = Host.launch(MainActivity.class);
		// Pausing cancels the notification; a new intent with the translate action while paused
		// must not post it again.
		controller.pause();
		controller.newIntent(new Intent("com.torvilix.plugin.TRANSLATE"));
		assertNull(posted());

		// Both the stored value and the in-memory configuration are set to 0, the volume key mode,
		// so the resume posts nothing.
		Config.save(Host.app(), Config.PLUGIN_STARTTRANSLATION, 0);
		Config.get(Host.app()).startTranslation = 0;
		controller.pause().resume();
		assertNull(posted());
	}

	@Test
	public void translateActionBringsTheActivityBackToStartTheTranslator() throws Exception {
		Host.installTranslator();
		ActivityController<MainActivity> controller = Host.launch(MainActivity.class);
		// RefreshScreen is given the translate action and, in "activity_class", the activity to
		// bring back.
		Intent action = new Intent(Host.app(), RefreshScreen.class).setAction("com.torvilix.plugin.TRANSLATE")
				.putExtra("activity_class", MainActivity.class.getName());

		RefreshScreen refresh = Robolectric.buildActivity(RefreshScreen.class, action).create().get();
		// RefreshScreen starts the named activity with the same action and finishes itself at
		// once.
		Intent back = shadowOf(refresh).getNextStartedActivity();
		assertTrue(refresh.isFinishing());
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("com.torvilix.plugin.TRANSLATE", back.getAction());

		// The result of this call is discarded; only the call after the new intent is checked.
		TranslatorStartTest.lastStarted(controller.get());
		controller.newIntent(back);
		// Delivering the returned intent to the live activity ends with the translator's
		// ReceiveScreenActivity being started.
		assertTrue(TranslatorStartTest.component(TranslatorStartTest.lastStarted(controller.get())).endsWith("ReceiveScreenActivity"));
	}

	@Test
	public void openSettingsActionOpensTheSettingsDialog() throws Exception {
		Host.installTranslator();
		Host.launch(MainActivity.class);
		Intent action = new Intent(Host.app(), RefreshScreen.class).setAction("com.torvilix.plugin.OPENSETTINGS");

		RefreshScreen refresh = Robolectric.buildActivity(RefreshScreen.class, action).create().get();
		// Idling lets the dialog appear after RefreshScreen has already finished.
		Host.idle();

		assertTrue(refresh.isFinishing());
		Dialog settings = ShadowDialog.getLatestDialog();
		assertTrue(settings.isShowing());
		// The settings dialog holds a view with the plugin's webView id.
		assertNotNull(settings.findViewById(com.torvilix.plugin.R.id.webView));
	}
}
