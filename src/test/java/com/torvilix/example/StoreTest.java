/*
 * Checks how NativerLauncher chooses between starting the installed translator and sending the
 * user to a store, how NativerLauncherSpanConverter turns RUN_NATIVER links into clickable spans,
 * and when TorvilixConnection reports a logged-in contributor. setUp turns both store flags in
 * APPROUND_CONFIG off and drains the activities already started. Each test therefore enables only
 * the store it examines and reads only the intents it caused. opened gives the data URI of the
 * newest started activity, or null when nothing was started.
 */
package com.torvilix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;

import com.torvilix.plugin.nativer_launcher.NativerLauncher;
import com.torvilix.plugin.nativer_launcher.NativerLauncherClickableSpan;
import com.torvilix.plugin.nativer_launcher.NativerLauncherSpanConverter;
import com.torvilix.plugin.samsung.TorvilixConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** Launching the translator app or the store that offers it, and the RUN_NATIVER links. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	private MainActivity activity;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Host.reset();
		activity = Host.launch(MainActivity.class).get();
		prefs = Host.app().getSharedPreferences("APPROUND_CONFIG", 0);
		// Both store flags start false, so a test sees a store only after enabling it; commit
		// writes them before the launcher reads them.
		prefs.edit().putBoolean("googleStoreEnabled", false).putBoolean("samsungStoreEnabled", false).commit();
		// Discards anything the launch started, so opened later reflects only the call under test.
		TranslatorStartTest.lastStarted(activity);
	}

	private String opened() {
		Intent intent = TranslatorStartTest.lastStarted(activity);
		// Null when nothing was started, which is how the no-store test tells that no store was
		// opened.
		return intent == null ? null : intent.getDataString();
	}

	@Test
	public void launchOrDownloadLaunchesTheInstalledTranslatorWithItsAnimation() throws Exception {
		NativerLauncher launcher = new NativerLauncher(activity);
		// The translator is reported installed only after both installTranslator and the launcher
		// entry below are in place.
		assertFalse(launcher.isNativerInstalled());
		Host.installTranslator();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Host.TRANSLATOR);
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = Host.TRANSLATOR;
		info.activityInfo.name = "com.torvilix.android.Main";
		shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(main, info);
		assertTrue(launcher.isNativerInstalled());

		launcher.launchOrDownloadNativer();

		// Started for a result with an options bundle; the enter animation is read from that
		// bundle's entry.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.torvilix.example", started.intent.getStringExtra("pluginapp_package"));
		assertEquals(com.torvilix.plugin.R.anim.activity_in_right_to_left,
				started.options.getInt("android:activity.animEnterRes"));
	}

	@Test
	public void theStoreIsGooglePlayWhenEnabledAndElseTheWebPage() {
		prefs.edit().putBoolean("googleStoreEnabled", true).commit();
		new NativerLauncher(activity).launchOrDownloadNativer();
		// The market link carries a referrer built from the host package, and choosing a store
		// also sets isReferrer.
		assertTrue(opened().startsWith("market://details?id=com.torvilix.nativer&referrer=utm_source%3Dcom.torvilix.example"));
		assertTrue(prefs.getBoolean("isReferrer", false));

		// With activity checking on, the market link no longer resolves, and the only handler left
		// is the browser registered for http.
		shadowOf(Host.app()).checkActivities(true);
		ComponentName browser = new ComponentName("com.example.browser", "Browser");
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addDataScheme("http");
		web.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(browser, web);
		new NativerLauncher(activity).launchApplicationStore("com.torvilix.nativer");
		// With no market handler, the launcher falls back to the store's web page.
		assertTrue(opened().startsWith("http://play.google.com/store/apps/details?id=com.torvilix.nativer&"));
	}

	@Test
	public void samsungAppsOnASamsungDeviceWhenEnabledAndInstalled() {
		// Samsung Apps is considered only when the device manufacturer is samsung.
		ShadowBuild.setManufacturer("samsung");
		prefs.edit().putBoolean("samsungStoreEnabled", true).putBoolean("googleStoreEnabled", true).commit();
		new NativerLauncher(activity).launchApplicationStore("com.torvilix.nativer");
		// The Samsung flag is on, but without the Samsung Apps package installed the Google Play
		// link is used.
		assertTrue("Samsung Apps missing: Google Play", opened().startsWith("market:"));

		PackageInfo samsungApps = new PackageInfo();
		samsungApps.packageName = "com.sec.android.app.samsungapps";
		shadowOf(Host.app().getPackageManager()).installPackage(samsungApps);
		new NativerLauncher(activity).launchApplicationStore("com.torvilix.nativer");
		// Once the package is installed, the Samsung store's own product scheme is opened with the
		// app id and nothing else.
		assertEquals("samsungapps://ProductDetail/com.torvilix.nativer", opened());
	}

	@Test
	public void withNoStoreEnabledTheAppIsToldSo() {
		new NativerLauncher(activity).launchApplicationStore("com.torvilix.nativer");

		assertEquals(null, opened());
		// When no store is enabled, nothing is started and the user only gets a toast; isReferrer
		// is still set.
		assertEquals("No application store is available.", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("isReferrer", false));
	}

	@Test
	public void aRunNativerLinkBringsTheActivityBackToTranslateAndOtherLinksStay() throws Exception {
		NativerLauncherSpanConverter converter = new NativerLauncherSpanConverter(activity);
		URLSpan other = new URLSpan("http://example.org/");
		// A URL span that is not a RUN_NATIVER link comes back as the very same object.
		assertSame(other, converter.convert(other));

		ClickableSpan link = converter.convert(new URLSpan("app://[RUN_NATIVER]"));
		assertTrue(link instanceof NativerLauncherClickableSpan);
		// The span's click ignores which view was clicked in these checks; any view of the
		// activity serves.
		link.onClick(activity.findViewById(R.id.hello));

		Intent back = shadowOf(Host.app()).getNextStartedActivity();
		assertNotNull(back);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// The click brings MainActivity back with the TRANSLATE action, not the translator app.
		assertEquals("com.torvilix.plugin.TRANSLATE", back.getAction());
	}

	@Test
	public void noContributorIsLoggedInWithoutTheTranslator() {
		// Without the translator package installed, no contributor is reported.
		assertFalse(TorvilixConnection.getInstance(activity).isContributorLoggedIn());
	}

	@Test
	public void aContributorIsLoggedInWhenTheInstalledTranslatorSaysSo() {
		PackageInfo translator = new PackageInfo();
		translator.packageName = Host.TRANSLATOR;
		translator.applicationInfo = new ApplicationInfo();
		translator.applicationInfo.packageName = Host.TRANSLATOR;
		translator.applicationInfo.sourceDir = "/data/app/" + Host.TRANSLATOR + ".apk";
		// The package is installed with application info and a source path before the contributor
		// check reports true.
		shadowOf(Host.app().getPackageManager()).installPackage(translator);

		assertTrue(TorvilixConnection.getInstance(activity).isContributorLoggedIn());
	}
}
