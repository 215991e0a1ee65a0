/*
 * Drives the plugin's settings dialog in a Robolectric run: MainActivity is launched with the
 * splash setting saved as 0, the dialog is opened through TorvilixUtils, and the JSInterface its
 * WebView registers under "nativer" is called just as the loaded page's script would call it. The
 * dialog and the WebView are only reachable through the static TorvilixUtils.dialog, so webView
 * and bridge work only after openSettingsDialog has run. Work the plugin posts is flushed with
 * Host.idle before results are read. Results are checked in three places: the saved configuration,
 * the activity's texts after a pause and resume, and a javascript: URL loaded into the WebView.
 */
package com.torvilix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvilix.plugin.activity.RefreshScreen;
import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.parser.ResourceCache;
import com.torvilix.plugin.service.JSInterface;
import com.torvilix.plugin.util.TorvilixUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings web dialog and the page's bridge to the plugin (window.nativer). */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

	/**
	 * Kept so a test can pause and resume the activity, which the display-language test needs
	 * before the new translation shows.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.installTranslator();
		// Saved before the launch so the activity starts with this value already stored.
		Config.save(Host.app(), Config.PLUGIN_ISSPLASHENABLED, 0);
		controller = Host.launch(MainActivity.class);
		activity = controller.get();
		// openSettingsDialog takes no context argument, so this static must point at the launched
		// activity before any test opens the dialog.
		TorvilixUtils.context = activity;
	}

	private static WebView webView() {
		// Looks inside whichever dialog TorvilixUtils.dialog holds at the moment; a later opening
		// that replaces the dialog also changes which WebView is found.
		return (WebView) TorvilixUtils.dialog.findViewById(com.torvilix.plugin.R.id.webView);
	}

	private static JSInterface bridge() {
		TorvilixUtils.openSettingsDialog();
		// Idling lets the page load and the interface registration finish before the bridge is
		// fetched.
		Host.idle();
		// Returns the same object the page's script reaches as window.nativer, so calls made on it
		// stand in for the page's own calls.
		return (JSInterface) shadowOf(webView()).getJavascriptInterface("nativer");
	}

	@Test
	public void theFirstOpeningLogsInThenThePageLoadsAndClosesByItsButtonOrCancel() throws Exception {
		TorvilixUtils.openSettingsDialog();
		Host.idle();

		// A non-null sessid in APPROUND_CONFIG after the first opening shows that the opening
		// logged in.
		String session = Host.app().getSharedPreferences("APPROUND_CONFIG", 0).getString("sessid", null);
		assertNotNull(session);
		Dialog dialog = TorvilixUtils.dialog;
		assertTrue(dialog.isShowing());
		// The page URL is the web API base followed by htmlui, with the language given as "en".
		assertEquals(Host.webApi() + "htmlui?lang=en", shadowOf(webView()).getLastLoadedUrl());
		assertNotNull(shadowOf(webView()).getJavascriptInterface("nativer"));
		dialog.findViewById(com.torvilix.plugin.R.id.close).performClick();
		assertFalse(dialog.isShowing());

		// The second opening has no idle and leaves sessid unchanged, so an existing session is
		// kept rather than replaced.
		TorvilixUtils.openSettingsDialog();
		assertEquals(session, Host.app().getSharedPreferences("APPROUND_CONFIG", 0).getString("sessid", null));
		// Cancelling closes the dialog just as the close button does.
		TorvilixUtils.dialog.cancel();
		assertFalse(TorvilixUtils.dialog.isShowing());
	}

	@Test
	public void aDownloadAndANewDisplayLanguageShowTheApprovedTranslations() throws Exception {
		JSInterface nativer = bridge();
		assertFalse(nativer.isTranslationDownloaded("de"));
		// The French download leaves the app's own string in English, while the German download
		// below does change what the activity shows.
		nativer.downloadTranslation("fr", "done");
		Host.idle();
		assertEquals("Hello, world!", activity.getString(R.string.hello_text));

		nativer.downloadTranslation("de", "done");
		Host.idle();
		assertTrue(nativer.isTranslationDownloaded("de"));
		// Queried with "DE" after downloading "de", so the time lookup accepts the code in upper
		// case.
		assertTrue(nativer.getLastTranslationDownloadTime("DE") > 0);
		// The page receives its answer as a call to the callback it named ("done"), with a
		// ServiceResult string whose code is 0.
		assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith("javascript:done('ServiceResult[code=0"));

		// Changing the display language marks both the resource cache and the splash check as due.
		nativer.setDisplayLanguage("de");
		assertTrue(Config.isCacheReloadNeeded(activity));
		assertTrue(Config.splashShouldBeChecked(activity));
		assertEquals("de", nativer.getDisplayLanguage());
		assertEquals("German", nativer.getDisplayLanguageName());
		nativer.closeDialog();
		// The German texts appear only after this pause and resume, and the idle that follows it.
		controller.pause().resume();
		Host.idle();

		assertEquals("Hallo, Welt!", ((TextView) activity.findViewById(R.id.hello)).getText().toString());
		assertEquals("Grüßen", ((TextView) activity.findViewById(R.id.greet)).getText().toString());
		// The menu_settings key with the -1_-1 suffix stays absent from the cache.
		assertEquals(null, ResourceCache.get("menu_settings_-1_-1"));

		nativer.removeTranslations();
		// After removeTranslations, the cache is reloaded so it no longer holds the earlier
		// hello_text entry.
		ResourceCache.reload(activity);
		assertEquals(null, ResourceCache.get("hello_text_-1_-1"));
	}

	@Test
	public void aFailedDownloadAnswersThePageWithTheErrorAndClosesItsProgress() throws Exception {
		JSInterface nativer = bridge();
		// Pointing baseURL at a path with nothing behind it makes the next download fail.
		Config.get(activity).baseURL = Host.webApi() + "missing/";

		nativer.downloadTranslation("de", "done");
		Host.idle();

		// On failure the callback still runs, this time with code 1, and the progress dialog the
		// download showed is closed.
		assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith("javascript:done('ServiceResult[code=1"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(nativer.isTranslationDownloaded("de"));
	}

	@Test
	public void everySettingThePageShowsIsSavedAndReadBack() throws Exception {
		JSInterface nativer = bridge();

		// The spaces around the comma are dropped, so the codes read back as "[de, fr]".
		nativer.setPreferredLanguages("de , fr");
		nativer.setPluginEnabled(false);
		nativer.setPopupEnabled(true);
		nativer.setStartTranslationMode(1);
		nativer.setSplashMode(2);

		assertFalse(nativer.isPluginEnabled());
		assertTrue(nativer.isPopupEnabled());
		assertEquals(1, nativer.getStartTranslationMode());
		assertEquals(2, nativer.getSplashMode());
		// Config.load runs before Config.get, so the checked values are the loaded ones and not
		// only those the setters left in place.
		Config.load(activity);
		assertEquals("[de, fr]", java.util.Arrays.toString(Config.get(activity).prefLangCodes));
		assertFalse(Config.get(activity).isEnabled);
		assertTrue(Config.get(activity).isPopupEnabled);
		assertEquals(1, Config.get(activity).startTranslation);
		assertEquals(2, Config.get(activity).splashState);
	}

	@Test
	public void thePageCanStartTheTranslatorRefreshAndReachTheTranslatorApp() throws Exception {
		JSInterface nativer = bridge();
		assertTrue(nativer.isNativerInstalled());
		assertEquals("Example", nativer.getApplicationName());
		// Drains the activities started so far, so each lastStarted below sees only what the next
		// call started.
		TranslatorStartTest.lastStarted(activity);

		nativer.startTranslation();
		Intent translate = TranslatorStartTest.lastStarted(activity);
		assertEquals(RefreshScreen.class.getName(), translate.getComponent().getClassName());
		assertEquals("com.torvilix.plugin.TRANSLATE", translate.getAction());
		// The extra names the activity that should be translated, which here is the host's
		// MainActivity.
		assertEquals(MainActivity.class.getName(), translate.getStringExtra("activity_class"));

		nativer.refreshActivity();
		assertEquals(RefreshScreen.class.getName(), TranslatorStartTest.lastStarted(activity).getComponent().getClassName());

		// Registering a launcher entry for the translator package makes launchOrDownloadNativer
		// start the app instead of a store.
		shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Host.TRANSLATOR),
				resolveInfo());
		nativer.launchOrDownloadNativer();
		Intent started = TranslatorStartTest.lastStarted(activity);
		assertEquals(Host.TRANSLATOR, started.getComponent().getPackageName());
		// The translator is told which host package started it through the pluginapp_package
		// extra.
		assertEquals("com.torvilix.example", started.getStringExtra("pluginapp_package"));
	}

	/**
	 * Builds the launcher entry for the translator's main activity that the package manager
	 * answers with.
	 */
	private static android.content.pm.ResolveInfo resolveInfo() {
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = Host.TRANSLATOR;
		info.activityInfo.name = "com.torvilix.android.Main";
		return info;
	}
}
