/*
 * Checks the three ways the display language changes: a shake from the accelerometer, the settings
 * activity's result, and the cache-reload flag read on resume. setUp adds an accelerometer to the
 * shadow sensor manager before any launch, and stores German texts for the hello text, the dialog
 * message and the toggle's off label.
 */
package com.torvilix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torvilix.plugin.activity.RefreshScreen;
import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Translation;
import com.torvilix.plugin.samsung.CustomToast;
import com.torvilix.plugin.service.PluginCommandsImpl;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** The display language changes by a shake, by the settings' result, and by the reload flag. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSwitchTest {

	private SensorManager sensors;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.installTranslator();
		sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		// The sensor must exist before launch, because ShakeListener registers only if
		// getDefaultSensor finds one.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		new PluginCommandsImpl().addTranslation(Host.app(), new Translation("hello_text", "de", "Hallo, Welt!"));
		new PluginCommandsImpl().addTranslation(Host.app(), new Translation("dialog_message", "de", "Sind Sie sicher?"));
		new PluginCommandsImpl().addTranslation(Host.app(), new Translation("toggle_off", "de", "Licht aus"));
	}

	private void shake() {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 40f, 30f, 9.8f }).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static String hello(Activity activity) {
		return ((TextView) activity.findViewById(R.id.hello)).getText().toString();
	}

	@Test
	public void aShakeMovesToTheNextPreferredLanguage() {
		Configuration config = Config.get(Host.app());
		config.prefLangCodes = new String[] { "en", "de" };
		Config.save(Host.app(), config);
		// Widgets also has a ToggleButton, whose off label is checked after the switch.
		Screens.Widgets activity = Host.launch(Screens.Widgets.class).get();
		assertEquals("Hello, world!", hello(activity));

		shake();

		assertEquals("de", Config.load(activity).displayLanguage);
		assertEquals("Hallo, Welt!", hello(activity));
		// The toggle's off text is translated too, from toggle_off.
		assertEquals("Licht aus", ((ToggleButton) activity.findViewById(R.id.toggle)).getText().toString());
	}

	@Test
	public void aShakeWithoutPreferredLanguagesShowsTheNotice() {
		MainActivity activity = Host.launch(MainActivity.class).get();

		// With no preferred languages, the shake only shows the CustomToast notice.
		shake();

		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomToast);
		assertEquals("Hello, world!", hello(activity));
	}

	@Test
	public void theSettingsResultReloadsAndTranslatesScreenAndDialogs() {
		Screens.Widgets activity = Host.launch(Screens.Widgets.class).get();
		// The dialog opened before the switch is retranslated in place once the result arrives.
		AlertDialog dialog = activity.builderShow();
		// The language is saved before the result arrives, and the result handling then applies
		// it.
		Config.save(activity, Config.PLUGIN_DISPLAYLANGUAGE, "de");

		// The result is delivered directly, with RESULT_OK and no data intent.
		activity.onActivityResult(1337, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertEquals("Hallo, Welt!", hello(activity));
		assertEquals("Sind Sie sicher?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RefreshScreen.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theReloadFlagReloadsTheCacheBeforeTheNextResume() {
		ActivityController<MainActivity> controller = Host.launch(MainActivity.class);
		Config.save(Host.app(), Config.PLUGIN_DISPLAYLANGUAGE, "de");
		// With the flag set, the next resume reloads and shows the de text, and the flag reads
		// false afterwards.
		Config.setCacheReloadNeeded(Host.app(), true);

		controller.pause().resume();
		Host.idle();

		assertEquals("Hallo, Welt!", hello(controller.get()));
		assertFalse(Config.isCacheReloadNeeded(Host.app()));
	}
}
