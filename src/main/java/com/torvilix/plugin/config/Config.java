/*
 * Config keeps one process-wide Configuration built from a private SharedPreferences file, with
 * defaults for unset keys taken from string resources. get builds that cache lazily and load
 * always rebuilds it. The save overloads copy cached fields back to preferences, and the full save
 * also hands the object to the aspect singleton. The same preferences file holds a pressed
 * counter, a cache-reload flag and two timestamps that limit how often splash and notification
 * checks run.
 */
package com.torvilix.plugin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torvilix.plugin.R;
import com.torvilix.plugin.aspect.TorvilixAspect;
import com.torvilix.plugin.database.dao.TranslationDAO;
import com.torvilix.plugin.model.Configuration;

import java.util.Calendar;
import java.util.Locale;

@TorvilixAspect.DontTouchThis
public final class Config {

	/**
	 * Every method here opens this same private preferences file, so all of the keys below share
	 * one namespace.
	 */
	public static final String CONFIGURATION_NAME = "APPROUND_CONFIG";

	public static final String PLUGIN_ISENABLED = "isEnabled";
	public static final String PLUGIN_DISPLAYLANGUAGE = "displayLanguage";
	public static final String PLUGIN_ISPOPUPENABLED = "isPopupEnabled";
	public static final String PLUGIN_ISSHAKEENABLED = "isShakeEnabled";
	public static final String PLUGIN_ISSPLASHENABLED = "isSplashEnabled";
	public static final String PLUGIN_STARTTRANSLATION = "startTranslation";
	public static final String PLUGIN_SPLASHSHOWN = "splashShown";
	public static final String PLUGIN_ROOTCOUNT = "rootCount";
	public static final String PLUGIN_NOPRESSEDCOUNT = "noPressedCount";
	public static final String PLUGIN_CACHERELOADNEEDED = "cacheReloadNeeded";
	public static final String PLUGIN_SPLASHMD5 = "splashMD5";
	public static final String PLUGIN_SPLASHIMAGEPATH = "splashImagePath";
	public static final String PLUGIN_SPLASHTEXT1 = "splashText1";
	public static final String PLUGIN_SPLASHTEXT2 = "splashText2";
	public static final String PLUGIN_NOTIFTICKER = "notifTicker";
	public static final String PLUGIN_NOTIFTITLE = "notifTitle";
	public static final String PLUGIN_NOTIFTEXT = "notifText";
	public static final String PLUGIN_NOTIFIMGURI = "notifImagePath";
	public static final String PLUGIN_PREFLANGCODES = "preferredLanguageCodes";
	public static final String PLUGIN_GOOGLE_STORE_ENABLED = "googleStoreEnabled";
	public static final String PLUGIN_SAMSUNG_STORE_ENABLED = "samsungStoreEnabled";
	public static final String PLUGIN_DISPLAY_SPLASH_SCREEN = "displaySplashScreen";
	public static final String PLUGIN_DISPLAY_NOTIFICATION = "displayNotification";

	/**
	 * These timestamps are read and written only by the check, set and reset methods at the bottom
	 * of this class.
	 */
	private static final String LAST_TIME_SPLASH_CHECKED = "lastTimeSplashChecked";
	private static final String LAST_TIME_NOTIFICATION_CHECKED = "lastTimeNotificationChecked";

	public static final String KEY_LANG_TRANS = "transLang";

	/**
	 * This is the shared cache: get fills it, and load, save(Context, Configuration) and
	 * save(Context) replace or read it.
	 */
	private static Configuration configuration;

	/**
	 * Stored preferences win. Each default is read from resources and compared with
	 * torvilix_enabled or a mode string. This always replaces the cached configuration.
	 */
	public static Configuration load(Context context) {
		// load builds a new object on each call, so any reference taken earlier from get keeps its
		// old values after a reload.
		Configuration config = new Configuration();
		if (configuration != null) {
			// The base URL is not stored: it comes from the translator app for the whole process.
			config.baseURL = configuration.baseURL;
		}

		Log.d("plugin", "loading configuration");

		SharedPreferences prefs = context.getSharedPreferences(
				CONFIGURATION_NAME, Context.MODE_PRIVATE);

		// The default is true only when the resource text equals torvilix_enabled, and a value
		// already stored under the key overrides it.
		boolean defIsEnabled = false;
		if (context.getString(R.string.torvilix_plugin_enabled).equals(
				context.getString(R.string.torvilix_enabled))) {
			defIsEnabled = true;
		}
		config.isEnabled = prefs.getBoolean(PLUGIN_ISENABLED, defIsEnabled);

		boolean defIsPopupEnabled = false;
		if (context.getString(R.string.torvilix_popup_enabled).equals(
				context.getString(R.string.torvilix_enabled))) {
			defIsPopupEnabled = true;
		}
		config.isPopupEnabled = prefs.getBoolean(PLUGIN_ISPOPUPENABLED,
				defIsPopupEnabled);

		boolean defIsShakeEnabled = false;
		if (context.getString(R.string.torvilix_shake_enabled).equals(
				context.getString(R.string.torvilix_enabled))) {
			defIsShakeEnabled = true;
		}
		config.isShakeEnabled = prefs.getBoolean(PLUGIN_ISSHAKEENABLED,
				defIsShakeEnabled);
		// The stored string is comma separated: "en,de" gives ["en","de"], but the empty default
		// gives [""], which the next check turns into an empty array.
		config.prefLangCodes = prefs.getString(PLUGIN_PREFLANGCODES, "").split(
				",");
		if (config.prefLangCodes.length == 1
				&& config.prefLangCodes[0].equals("")) {
			config.prefLangCodes = new String[] {};
		}

		// The splash default stays SPLASH_FIRST unless the mode resource matches the never or
		// always text.
		int defSplashMode = Configuration.SPLASH_FIRST;
		if (context.getString(R.string.torvilix_splash_mode).equals(
				context.getString(R.string.torvilix_splash_never))) {
			defSplashMode = Configuration.SPLASH_NEVER;
		}

		if (context.getString(R.string.torvilix_splash_mode).equals(
				context.getString(R.string.torvilix_splash_always))) {
			defSplashMode = Configuration.SPLASH_ALWAYS;
		}

		// The key named isSplashEnabled holds the int splash state, not a boolean.
		config.splashState = prefs.getInt(Config.PLUGIN_ISSPLASHENABLED,
				defSplashMode);
		// pick default translation source
		int defaultTranslationSource = Configuration.MODE_BOTH;
		// The translation default starts as MODE_BOTH, and each later matching check overwrites
		// it, so the last resource text that matches decides the mode.
		if (context
				.getString(R.string.torvilix_translation_mode)
				.equals(
						context.getString(R.string.torvilix_translation_mode_none))) {
			defaultTranslationSource = Configuration.MODE_NONE;
		}
		if (context
				.getString(R.string.torvilix_translation_mode)
				.equals(
						context.getString(R.string.torvilix_translation_mode_volume_key))) {
			defaultTranslationSource = Configuration.MODE_VOLUME_BUTTON;
		}
		if (context
				.getString(R.string.torvilix_translation_mode)
				.equals(
						context.getString(R.string.torvilix_translation_mode_notification))) {
			defaultTranslationSource = Configuration.MODE_NOTIFICATION;
		}

		config.startTranslation = prefs.getInt(Config.PLUGIN_STARTTRANSLATION,
				defaultTranslationSource);

		// check if database is empty
		TranslationDAO tdao = new TranslationDAO(context);
		// The DAO is opened, queried and closed within every load, so each reload costs one
		// database check.
		tdao.open();
		config.isDatabaseEmpty = tdao.isDatabaseEmpty();
		tdao.close();

		// The device locale's language is only the fallback. A stored displayLanguage is used when
		// present.
		String currentLang = Locale.getDefault().getLanguage();
		currentLang = prefs.getString(Config.PLUGIN_DISPLAYLANGUAGE,
				currentLang);
		// a null language is skipped by the aspect's advice on this field
		config.displayLanguage = currentLang;
		Log.d("plugin", "lang: " + config.displayLanguage);

		// Both server flags default to true when absent, so a missing key means the feature is not
		// disabled.
		config.notificationDisabledOnServer = !prefs.getBoolean(
				PLUGIN_DISPLAY_NOTIFICATION, true);

		config.splashScreenDisabledOnServer = !prefs.getBoolean(
				PLUGIN_DISPLAY_SPLASH_SCREEN, true);

		// This overwrites the cache even when load is called directly, bypassing get's lazy check.
		configuration = config;
		return configuration;
	}

	/**
	 * Returns 0 when the counter was never written.
	 */
	public static int getNoPressedCount(Context context) {
		return context.getSharedPreferences(CONFIGURATION_NAME,
				Context.MODE_PRIVATE).getInt(Config.PLUGIN_NOPRESSEDCOUNT, 0);
	}

	/**
	 * commit writes synchronously. Any exception is logged and swallowed, so callers cannot tell
	 * whether the count was stored.
	 */
	public static void setNoPressedCount(Context context, int noPressedCount) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					CONFIGURATION_NAME, Context.MODE_PRIVATE).edit();
			editor.putInt(Config.PLUGIN_NOPRESSEDCOUNT, noPressedCount);
			editor.commit();
		} catch (Exception e) {
			Log.e("TorvilixPlugin", "Error saving configuration!", e);
		}
	}

	public static boolean isCacheReloadNeeded(Context context) {
		return context.getSharedPreferences(CONFIGURATION_NAME,
				Context.MODE_PRIVATE).getBoolean(Config.PLUGIN_CACHERELOADNEEDED,
				false);
	}

	public static void setCacheReloadNeeded(Context context,
			boolean cacheReloadNeeded) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					CONFIGURATION_NAME, Context.MODE_PRIVATE).edit();
			editor.putBoolean(Config.PLUGIN_CACHERELOADNEEDED, cacheReloadNeeded);
			editor.commit();
		} catch (Exception e) {
			Log.e("TorvilixPlugin", "Error saving configuration!", e);
		}
	}

	/**
	 * Returns shared configuration
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static Configuration get(Context context) {
		// get is synchronized, but load and the save methods are not, so they can still replace
		// the cache concurrently.
		if (configuration == null) {
			configuration = load(context);
		}
		return configuration;
	}

	/**
	 * The caller's object becomes the cache before any write, so it stays cached even if the write
	 * below fails.
	 */
	public static boolean save(Context context, Configuration config) {
		if (configuration != null) {
			// The base URL is not stored or sent: it comes from the translator app for the whole process.
			config.baseURL = configuration.baseURL;
		}
		configuration = config;
		return Config.save(context);
	}

	/**
	 * Saves client configuration for plugin Using method to change whole
	 * configuration
	 * 
	 * @param context
	 * @return
	 */
	public static boolean save(Context context) {
		// load fills the static cache as a side effect, which the rest of this method reads.
		if (configuration == null) {
			load(context);
		}
		try {

			// convert preferred languages to a comma separated string
			// Remove last comma
			// 
			StringBuilder sb = new StringBuilder();
			// Joining example: ["en","de"] builds "en,de," and the last comma is deleted, giving
			// "en,de". An empty array skips the loop and stores "".
			String prefLangs = "";
			if (configuration.prefLangCodes.length > 0) {
				for (String n : configuration.prefLangCodes) {
					sb.append(n);
					sb.append(",");
				}
				sb.deleteCharAt(sb.length() - 1);
				prefLangs = sb.toString();
			}

			SharedPreferences.Editor editor = context.getSharedPreferences(
					CONFIGURATION_NAME, Context.MODE_PRIVATE).edit();
			// Only these seven keys are written. The base URL, the database-empty flag and the two
			// server flags are not persisted here.
			editor.putBoolean(Config.PLUGIN_ISENABLED, configuration.isEnabled);
			editor.putBoolean(Config.PLUGIN_ISPOPUPENABLED,
					configuration.isPopupEnabled);
			editor.putInt(Config.PLUGIN_ISSPLASHENABLED,
					configuration.splashState);
			editor.putBoolean(Config.PLUGIN_ISSHAKEENABLED,
					configuration.isShakeEnabled);
			editor.putString(Config.PLUGIN_DISPLAYLANGUAGE,
					configuration.displayLanguage);
			editor.putInt(Config.PLUGIN_STARTTRANSLATION,
					configuration.startTranslation);
			editor.putString(Config.PLUGIN_PREFLANGCODES, prefLangs);
			editor.commit();

		} catch (Exception e) {
			Log.e("TorvilixPlugin", "Error saving configuration!", e);
			return false;
		}

		// synchronize configuration with aspects which uses it
		//
		// Aspects are singletons
		TorvilixAspect.aspectOf().configuration = configuration;

		// Reached only after a successful commit. A failure returns false before the aspect's
		// configuration is updated and before the counter is reset to 0.
		Config.setNoPressedCount(context, 0);

		return true;
	}

	/**
	 * Saves only specified property Allowed properties are: PLUGIN_ISENABLED
	 * [boolean] PLUGIN_ISPOPUPENABLED [boolean] PLUGIN_ISSPLASHENABLED [int]
	 * PLUGIN_DISPLAYLANGUAGE [String]
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @return false if saving failed
	 */
	public static boolean save(Context context, String key, Object value) {
		try {
			// get loads the cache if needed, so the cached field and the stored key change
			// together. A key outside the four handled ones, or a value of the wrong type, changes
			// nothing and still returns true.
			Configuration c = Config.get(context);
			SharedPreferences.Editor editor = context.getSharedPreferences(
					CONFIGURATION_NAME, Context.MODE_PRIVATE).edit();
			if (Config.PLUGIN_DISPLAYLANGUAGE.equals(key)
					&& value instanceof String) {
				c.displayLanguage = (String) value;
				editor.putString(Config.PLUGIN_DISPLAYLANGUAGE,
						(String) value);
				editor.commit();
			} else if (Config.PLUGIN_ISENABLED.equals(key)
					&& value instanceof Boolean) {
				c.isEnabled = (Boolean) value;
				editor.putBoolean(Config.PLUGIN_ISENABLED, (Boolean) value);
				editor.commit();
			} else if (Config.PLUGIN_ISPOPUPENABLED.equals(key)
					&& value instanceof Boolean) {
				c.isPopupEnabled = (Boolean) value;
				editor.putBoolean(Config.PLUGIN_ISPOPUPENABLED,
						(Boolean) value);
				editor.commit();
			} else if (Config.PLUGIN_ISSPLASHENABLED.equals(key)
					&& value instanceof Integer) {
				c.splashState= (Integer) value;
				editor.putInt(Config.PLUGIN_ISSPLASHENABLED, (Integer) value);
				editor.commit();
			}

			editor.commit();

		} catch (Exception e) {
			Log.e("TorvilixPlugin", "Error saving configuration", e);
			return false;
		}
		return true;
	}

	/**
	 * Tells if splash screen should be checked on server (whether changed or
	 * not, what is in the splash)
	 * 
	 * @param context
	 * @return
	 */
	public static boolean splashShouldBeChecked(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIGURATION_NAME,
				Context.MODE_PRIVATE);
		// A missing timestamp reads as 0, so the difference is huge and the first call returns
		// true.
		long lastTimeSplashCheked = sp.getLong(LAST_TIME_SPLASH_CHECKED, 0);
		Calendar today = Calendar.getInstance();
		// The interval comes from a string resource in milliseconds. Text that is not a number
		// makes parseLong throw NumberFormatException. Example: last check at 1000, frequency 500,
		// now 1600 gives 600 > 500, so true.
		long frequency = Long.parseLong(context
				.getString(R.string.transroud_check_splash_frequency_ms));

		if ((today.getTimeInMillis() - lastTimeSplashCheked) > frequency) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Storing the current time makes later checks return false until the interval has passed.
	 */
	public static void setSplashCheckedNow(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIGURATION_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putLong(LAST_TIME_SPLASH_CHECKED,
				Calendar.getInstance().getTimeInMillis()).commit();
	}

	/**
	 * Writing 0 makes the next splashShouldBeChecked call return true.
	 */
	public static void resetSplashChecked(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIGURATION_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putLong(LAST_TIME_SPLASH_CHECKED, 0).commit();
	}

	/**
	 * Same rule as the splash check, but with its own timestamp and the same frequency resource as
	 * the splash check.
	 */
	public static boolean notificationShouldBeChecked(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIGURATION_NAME,
				Context.MODE_PRIVATE);
		long lastTimeNotificationCheked = sp.getLong(
				LAST_TIME_NOTIFICATION_CHECKED, 0);
		Calendar today = Calendar.getInstance();
		long frequency = Long.parseLong(context
				.getString(R.string.transroud_check_splash_frequency_ms));

		if ((today.getTimeInMillis() - lastTimeNotificationCheked) > frequency) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Records the current time so notificationShouldBeChecked waits a full interval again.
	 */
	public static void setNotificationCheckedNow(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIGURATION_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putLong(LAST_TIME_NOTIFICATION_CHECKED,
				Calendar.getInstance().getTimeInMillis()).commit();
	}

	/**
	 * Writing 0 forces the next notification check to return true.
	 */
	public static void resetNotificationChecked(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIGURATION_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putLong(LAST_TIME_NOTIFICATION_CHECKED, 0).commit();
	}

}
