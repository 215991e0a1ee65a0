/*
 * Brings the plugin and Robolectric back to a known state before each test and supplies the host
 * pieces the tests need. reset empties collections and resets fields on the plugin's classes by
 * reflection, runs AsyncTask work on the calling thread, and points the base URL at the web API
 * server. The install methods register packages, a bound service and intent filters with the
 * shadow package manager. launch and idle drive the main looper so posted work has run before
 * assertions.
 */
package com.torvilix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.samsung.android.sdk.look.airbutton.SlookAirButton;
import com.torvilix.plugin.aspect.TorvilixAspect;
import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.model.Translation;
import com.torvilix.plugin.parser.ResourceCache;
import com.torvilix.plugin.samsung.Look;
import com.torvilix.plugin.service.CommandHandler;
import com.torvilix.plugin.service.PluginCommandsImpl;
import com.torvilix.plugin.util.TorvilixUtils;
import com.torvilix.stubs.ServerManagerService;
import com.torvilix.stubs.WebApiServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the tests need of the host: the plugin's process-wide state as at a fresh start, the web
 * API stand-in, the translator app (com.torvilix.nativer) installed with its ServerManagerService,
 * and launches through the woven plugin.
 */
public final class Host {

	public static final String TRANSLATOR = "com.torvilix.nativer";
	/**
	 * Shared by every test in the JVM; it is started on first use and never stopped.
	 */
	private static WebApiServer server;

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The plugin's statics as in a new process; AsyncTasks run at once. */
	public static void reset() {
		try {
			// These names must match the plugin's private statics exactly. A renamed field makes
			// getDeclaredField throw, which surfaces as an IllegalStateException from reset.
			for (String name : new String[] { "dialogs", "resources", "resourceNames", "textViewOriginalResources",
					"toggleButtonOriginalResources", "shownDialogs" }) {
				clear(TorvilixAspect.class, name);
			}
			for (String name : new String[] { "splashChecked", "translationChecked", "notificationChecked",
					"splashShownFirst", "splashShown", "tickerShown", "translationAvailableShown" }) {
				set(TorvilixAspect.class, null, name, false);
			}
			set(TorvilixAspect.class, null, "configuration", null);
			set(TorvilixAspect.class, null, "lastOrientation", -1);
			set(TorvilixAspect.class, null, "currPreferredLanguage", 0);
			set(TorvilixAspect.class, TorvilixAspect.aspectOf(), "shakeListener", null);
			set(Config.class, null, "configuration", null);
			clear(ResourceCache.class, "resourceCache");
			ResourceCache.isCacheInitialized = false;
			TorvilixUtils.firstTime = true;
			TorvilixUtils.opened = false;
			TorvilixUtils.context = null;
			TorvilixUtils.dialog = null;
			TorvilixUtils.dialogContext = null;
			set(Look.class, null, "sLookAdapter", null);
			set(Look.class, null, "currPreferredLanguage", 0);
			clear(CommandHandler.class, "listeners");
			// Emptied so that buttons attached by an earlier test are not found;
			// otherDevicesGetNoAirButton expects the map to be empty.
			SlookAirButton.attached.clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// AsyncTask background work then runs inside execute itself instead of on a pool thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			// without the translator app, the plugin's base URL too points at this machine
			Config.get(app()).baseURL = webApi();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The web API stand-in on this machine, serving src/test/resources/webapi. */
	public static synchronized String webApi() throws Exception {
		// Synchronized so that two callers cannot both see null and start two servers.
		if (server == null) {
			// getResource returns null if the webapi folder is not on the test classpath, and
			// toURI then throws.
			server = new WebApiServer(new File(Host.class.getResource("/webapi").toURI()));
			server.start(0);
		}
		return server.getBaseURL();
	}

	/** Lists the translator app as installed, its ServerManagerService answering the stand-in. */
	public static void installTranslator() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = TRANSLATOR;
		// A PackageInfo carrying only the package name is enough for the package to show as
		// installed. Binding to ServerManagerService is answered with one built on the web API's
		// URL.
		shadowOf(app().getPackageManager()).installPackage(info);
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(TRANSLATOR, "com.torvilix.android.server_manager.ServerManagerService"),
				new ServerManagerService(webApi()));
	}

	/** Lists Google Play (market: links) as installed. */
	public static void installGooglePlay() {
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Details");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(store);
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addDataScheme("market");
		market.addCategory(Intent.CATEGORY_DEFAULT);
		// The DEFAULT category is needed because implicit startActivity intents only resolve to
		// activities whose filter includes it.
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(store, market);
	}

	/** Launches an activity as the launcher does (ACTION_MAIN) and runs what it posted. */
	public static <T extends Activity> ActivityController<T> launch(Class<T> activity) {
		Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app(), activity);
		// setup() runs create, start, postCreate, resume and visible; idle then runs what those
		// steps posted.
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		idle();
		return controller;
	}

	public static void idle() {
		// Runs only tasks due at the current clock time; delayed work needs idleFor instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores a translation the way the translator app does, in the display language. */
	public static void storeTranslation(Context context, String resource, String text) {
		// Uses the current display language, so the text shows on the next resume without a
		// language switch.
		new PluginCommandsImpl().addTranslation(context,
				new Translation(resource, Config.get(context).displayLanguage, text));
	}

	private static void set(Class<?> cls, Object target, String name, Object value) throws ReflectiveOperationException {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private static void clear(Class<?> cls, String name) throws ReflectiveOperationException {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		// The value is read with a null target, so only static fields work. A value that is
		// neither a Map nor a Collection fails the cast.
		Object value = field.get(null);
		if (value instanceof Map) {
			((Map<?, ?>) value).clear();
		} else {
			((Collection<?>) value).clear();
		}
	}
}
