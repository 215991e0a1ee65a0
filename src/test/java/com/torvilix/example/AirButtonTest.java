/*
 * Drives the air-button menu the plugin attaches on Samsung devices. Each test resets the plugin,
 * sets the manufacturer, launches MainActivity, takes the button from SlookAirButton.attached,
 * selects menu item 0, 1 or 2, and checks what that selection started or showed. Item 0 opens the
 * translator's dialog for the pressed text, item 1 sends the screen and item 2 switches the
 * display language.
 */
package com.torvilix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.samsung.android.sdk.look.airbutton.SlookAirButton;
import com.torvilix.plugin.activity.RefreshScreen;
import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.model.ApplicationInformation;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Translation;
import com.torvilix.plugin.samsung.CustomToast;
import com.torvilix.plugin.service.PluginCommandsImpl;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The S Pen air button on translated texts; the test stands in for the pen. */
@RunWith(RobolectricTestRunner.class)
public class AirButtonTest {

	private MainActivity activity;
	private TextView hello;

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	private void launchOnSamsung() throws Exception {
		// The manufacturer is set before launch because the button is attached during launch;
		// otherDevicesGetNoAirButton skips this and finds none.
		ShadowBuild.setManufacturer("samsung");
		activity = Host.launch(MainActivity.class).get();
		hello = activity.findViewById(R.id.hello);
		// Takes any start made during launch, so the later lastStarted calls see only what a
		// selection started.
		TranslatorStartTest.lastStarted(activity);
	}

	private SlookAirButton airButton() {
		SlookAirButton button = SlookAirButton.attached.get(hello);
		// Every attached button offers exactly three items, addressed by index.
		assertEquals(3, button.adapter.items.size());
		return button;
	}

	@Test
	public void translateWordOpensTheTranslatorsDialogForThatResource() throws Exception {
		Host.installTranslator();
		launchOnSamsung();

		airButton().select(0);

		Intent dialog = TranslatorStartTest.lastStarted(activity);
		assertEquals("com.torvilix.nativer/com.torvilix.android.activity.plugin.InAppTranslationDialogActivity",
				TranslatorStartTest.component(dialog));
		assertEquals("hello_text", dialog.getStringExtra("selectedresource"));
		assertEquals(-1, dialog.getIntExtra("selectedresourceaindex", 0));
		assertEquals("Hello, world!", dialog.getStringExtra("selectedword"));
		Bundle extras = dialog.getExtras();
		// Without the test class loader, the ApplicationInformation parcelable could not be read
		// back from the bundle.
		extras.setClassLoader(getClass().getClassLoader());
		assertEquals("Example", ((ApplicationInformation) extras.getParcelable("appinfo")).appName);
		// The view is tagged under 76451245; InAppDialogTest later sees the same tag hold a
		// Translation.
		assertEquals(1, hello.getTag(76451245));

		// Text set at runtime no longer belongs to a string resource, so the same item only shows
		// a toast and starts nothing.
		hello.setText("Ann");
		airButton().select(0);
		assertEquals("This text is not translatable", ShadowToast.getTextOfLatestToast());
		assertNull(TranslatorStartTest.lastStarted(activity));
	}

	@Test
	public void translateWordWithoutTheTranslatorOffersTheStore() throws Exception {
		// With checkActivities on, starting an activity that nothing resolves throws, so Google
		// Play is registered with its market: filter before launch.
		shadowOf(Host.app()).checkActivities(true);
		Host.installGooglePlay();
		Host.app().getSharedPreferences("APPROUND_CONFIG", 0).edit().putBoolean("googleStoreEnabled", true).commit();
		launchOnSamsung();

		airButton().select(0);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Translator not installed", shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();

		// Only the prefix is compared, since the link continues with more query parameters after
		// the package.
		assertTrue(TranslatorStartTest.lastStarted(activity).getDataString().startsWith("market://details?id=com.torvilix.nativer&"));
	}

	@Test
	public void translateAppSendsTheScreen() throws Exception {
		Host.installTranslator();
		launchOnSamsung();

		airButton().select(1);

		Intent sent = TranslatorStartTest.lastStarted(activity);
		assertTrue(TranslatorStartTest.component(sent).endsWith("ReceiveScreenActivity"));
		assertNotNull(sent.getExtras().get("screen"));
	}

	@Test
	public void changeLanguageMovesToTheNextPreferredLanguageOrAsksForSome() throws Exception {
		Host.installTranslator();
		new PluginCommandsImpl().addTranslation(Host.app(), new Translation("hello_text", "de", "Hallo, Welt!"));
		launchOnSamsung();
		// With no preferred languages configured, the item shows the CustomToast notice and leaves
		// the text alone.
		airButton().select(2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomToast);
		assertEquals("Hello, world!", hello.getText().toString());

		Configuration config = Config.get(activity);
		// Listing en and de lets the next selection move the display language to de, for which
		// hello_text was stored above.
		config.prefLangCodes = new String[] { "en", "de" };
		Config.save(activity, config);
		airButton().select(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals("de", Config.load(activity).displayLanguage);
		assertEquals("Hallo, Welt!", hello.getText().toString());
		assertEquals("Language changed to de", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(com.torvilix.plugin.R.id.tv_alert_text)).getText().toString());
		assertEquals(RefreshScreen.class.getName(), TranslatorStartTest.lastStarted(activity).getComponent().getClassName());
	}

	@Test
	public void otherDevicesGetNoAirButton() throws Exception {
		Host.installTranslator();
		activity = Host.launch(MainActivity.class).get();

		// Without the samsung manufacturer, no view gets a button.
		assertNull(SlookAirButton.attached.get(activity.findViewById(R.id.hello)));
		assertTrue(SlookAirButton.attached.isEmpty());
	}
}
