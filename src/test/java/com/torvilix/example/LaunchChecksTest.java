/*
 * Launches MainActivity under Robolectric and checks what the launch reads from the web API and
 * stores in the "APPROUND_CONFIG" preferences, and whether the settings dialog appears without
 * being asked for. Each test starts from Host.reset() with the translator installed and external
 * storage mounted, so the launch talks to the stubbed web API. The check timestamps kept by Config
 * decide whether a launch asks the server again, and the tests reset or set them to force a check
 * or skip one. The splash-mode tests set Configuration.splashState through setSplashMode, then
 * launch through settingsOpenedAtLaunch, which reads the static TorvilixUtils.dialog.
 */
package com.torvilix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Environment;

import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.util.TorvilixUtils;
import com.torvilix.stubs.ServerManagerService;
import com.torvilix.stubs.WebApiServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What a MAIN launch asks the web API, and when the settings dialog opens by itself. */
@RunWith(RobolectricTestRunner.class)
public class LaunchChecksTest {

	/**
	 * The preferences file the launch writes the server's answers and flags into, reopened for
	 * each test after the reset.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.installTranslator();
		// Storage is reported as mounted before any launch, because a later assertion expects the
		// splash image as a file on disk.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = Host.app().getSharedPreferences("APPROUND_CONFIG", 0);
	}

	/**
	 * Loads the current configuration, changes only the splash mode and saves it, so the next
	 * launch reads the new mode; the tests use 0 for never, 1 for first launch and 2 for always.
	 */
	private static void setSplashMode(int mode) {
		Configuration config = Config.get(Host.app());
		config.splashState = mode;
		Config.save(Host.app(), config);
	}

	/** Launches the app's MAIN activity; true when the settings dialog opened by itself. */
	private static boolean settingsOpenedAtLaunch(ActivityController<?>[] launched) {
		// Clearing the static field first means a non-null value afterwards can only come from
		// this launch, not from a dialog left over from an earlier one.
		TorvilixUtils.dialog = null;
		// The controller goes back through the one-element array so the caller can later finish
		// and destroy this activity.
		launched[0] = Host.launch(MainActivity.class);
		// The dialog object alone is not enough; it must also be showing.
		return TorvilixUtils.dialog != null && TorvilixUtils.dialog.isShowing();
	}

	@Test
	public void theBaseUrlComesFromTheTranslatorsServerManagerService() throws Exception {
		// Same host and port as the default web API but written with localhost, so a baseURL equal
		// to it can only have come from the bound service, not from the default.
		String sameServer = Host.webApi().replace("127.0.0.1", "localhost");
		// Robolectric binds this component name to the stub, so the launch gets the URL from the
		// translator's server manager service.
		shadowOf(Host.app()).setComponentNameAndServiceForBindService(
				new ComponentName(Host.TRANSLATOR, "com.torvilix.android.server_manager.ServerManagerService"),
				new ServerManagerService(sameServer));
		Host.launch(MainActivity.class);

		// splashText1 being filled shows the splash check reached the server at that address.
		assertEquals(sameServer, Config.get(Host.app()).baseURL);
		assertEquals("Read this app in your language", prefs.getString("splashText1", null));
	}

	@Test
	public void theChecksStoreSplashAndNotificationDataAndTheSplashImageOnce() throws Exception {
		// One launch with both checks due fills every splash and notification key asserted below.
		Host.launch(MainActivity.class);

		assertEquals("Translations by the community", prefs.getString("splashText2", null));
		assertTrue(prefs.getBoolean("googleStoreEnabled", false));
		assertFalse(prefs.getBoolean("samsungStoreEnabled", true));
		assertTrue(prefs.getBoolean("displaySplashScreen", false));
		assertEquals("Example can be translated", prefs.getString("notifTicker", null));
		assertEquals("Translate Example", prefs.getString("notifTitle", null));
		assertEquals("Tap to translate Example", prefs.getString("notifText", null));
		assertTrue(prefs.getBoolean("displayNotification", false));
		// The "-" fallback names no file, so isFile fails if no path was ever stored.
		File image = new File(prefs.getString("splashImagePath", "-"));
		assertTrue(image.isFile());

		// Deleting the image and resetting only the splash check makes the next launch check
		// again, so the file stays absent only if the download is skipped.
		image.delete();
		Config.resetSplashChecked(Host.app());
		Host.launch(MainActivity.class);
		assertFalse("an unchanged image is not fetched again", image.exists());
	}

	@Test
	public void theChecksWaitForTheirFrequency() {
		Host.launch(MainActivity.class);
		// Marker values written right after the first check, so the second launch, still inside
		// the check frequency, must leave them as they are.
		prefs.edit().putString("splashText1", "old").putString("notifTitle", "old").commit();

		Host.launch(MainActivity.class);
		assertEquals("old", prefs.getString("splashText1", null));
		assertEquals("old", prefs.getString("notifTitle", null));

		// Resetting both timestamps makes both checks due, and the markers are replaced by the
		// server's texts.
		Config.resetSplashChecked(Host.app());
		Config.resetNotificationChecked(Host.app());
		Host.launch(MainActivity.class);
		assertEquals("Read this app in your language", prefs.getString("splashText1", null));
		assertEquals("Translate Example", prefs.getString("notifTitle", null));
	}

	@Test
	public void anUnregisteredAppIsToldSo() throws Exception {
		// An empty directory served as the web API has no answers for this app, which the launch
		// reports with a toast saying the app is not registered.
		File empty = Files.createTempDirectory("webapi").toFile();
		WebApiServer server = new WebApiServer(empty);
		try {
			shadowOf(Host.app()).setComponentNameAndServiceForBindService(
					new ComponentName(Host.TRANSLATOR, "com.torvilix.android.server_manager.ServerManagerService"),
					new ServerManagerService(server.start(0)));
			Host.launch(MainActivity.class);
		} finally {
			server.stop();
		}

		assertEquals("Example is not registered for translation.", ShadowToast.getTextOfLatestToast());
		// Nothing from the failed check is stored.
		assertNull(prefs.getString("splashText1", null));
	}

	@Test
	public void splashModeNeverAndServerDisabledKeepTheDialogClosed() {
		ActivityController<?>[] launched = new ActivityController<?>[1];
		// Mode 0 never opens the dialog by itself.
		setSplashMode(0);
		assertFalse(settingsOpenedAtLaunch(launched));

		// Mode 2 with the server's displaySplashScreen flag off, and the splash check marked done
		// so the launch does not fetch the flag back as true.
		setSplashMode(2);
		prefs.edit().putBoolean("displaySplashScreen", false).commit();
		Config.setSplashCheckedNow(Host.app());
		assertFalse(settingsOpenedAtLaunch(launched));
	}

	@Test
	public void splashModeFirstOpensTheDialogOnTheAppsFirstLaunchOnly() {
		ActivityController<?>[] launched = new ActivityController<?>[1];
		// Mode 1 opens the dialog on the first launch and records splashShown.
		setSplashMode(1);
		assertTrue(settingsOpenedAtLaunch(launched));
		assertTrue(prefs.getBoolean("splashShown", false));

		// A second launch while the first activity lives, and another after it is finished and
		// destroyed, both leave the dialog closed.
		assertFalse(settingsOpenedAtLaunch(launched));
		launched[0].get().finish();
		launched[0].pause().stop().destroy();
		assertFalse(settingsOpenedAtLaunch(launched));
	}

	@Test
	public void splashModeAlwaysOpensTheDialogOncePerLaunchOfTheApp() {
		ActivityController<?>[] launched = new ActivityController<?>[1];
		setSplashMode(2);
		// Mode 2: a second launch while the first activity is still alive does not open the dialog
		// again; once that activity is finished and destroyed, the next launch counts as a new
		// launch of the app and opens it.
		assertTrue(settingsOpenedAtLaunch(launched));
		assertFalse(settingsOpenedAtLaunch(launched));

		launched[0].get().finish();
		launched[0].pause().stop().destroy();
		assertTrue(settingsOpenedAtLaunch(launched));
	}
}
