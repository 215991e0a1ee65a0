/*
 * Tests the pieces the plugin's work rests on, outside any launch: how Config loads defaults and
 * stored values, saves whole configurations and single keys, and times its checks; whether each
 * Parcelable model comes back whole from a Parcel; and how the DAOs keep translations per language
 * and ResourceCache loads those of the display language. Each test starts from Host.reset() and
 * reads or edits the configuration preferences directly to see what Config wrote.
 */
package com.torvilix.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torvilix.plugin.aspect.TorvilixAspect;
import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.database.DatabaseHelper;
import com.torvilix.plugin.database.DbConstants;
import com.torvilix.plugin.database.Language;
import com.torvilix.plugin.database.dao.LanguageDAO;
import com.torvilix.plugin.database.dao.TranslationDAO;
import com.torvilix.plugin.model.ApplicationInformation;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.PluginInfoData;
import com.torvilix.plugin.model.PluginInformation;
import com.torvilix.plugin.model.Screen;
import com.torvilix.plugin.model.ScreenData;
import com.torvilix.plugin.model.ServiceResult;
import com.torvilix.plugin.model.StringResource;
import com.torvilix.plugin.model.StyleData;
import com.torvilix.plugin.model.Translation;
import com.torvilix.plugin.model.TranslationList;
import com.torvilix.plugin.parser.ResourceCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: the configuration, the Parcelable models, the store and its cache. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Host.reset();
		// Opened directly so tests can plant raw values for Config to load and read back the raw
		// keys it saved.
		prefs = Host.app().getSharedPreferences(Config.CONFIGURATION_NAME, 0);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		T copy = creator.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@Test
	public void configurationDefaultsComeFromResourcesAndStoredValuesWin() {
		// With nothing stored: enabled, no popup, always splash, both start modes, no preferred
		// languages, English, and an empty database.
		Configuration defaults = Config.load(Host.app());
		assertTrue(defaults.isEnabled);
		assertFalse(defaults.isPopupEnabled);
		assertEquals(Configuration.SPLASH_ALWAYS, defaults.splashState);
		assertEquals(Configuration.MODE_BOTH, defaults.startTranslation);
		assertEquals(0, defaults.prefLangCodes.length);
		assertEquals("en", defaults.displayLanguage);
		assertTrue(defaults.isDatabaseEmpty);

		// Stored values replace the defaults; "preferredLanguageCodes" is split at commas into the
		// array, and displayNotification false loads as notificationDisabledOnServer true, while
		// the splash flag, not stored, stays enabled.
		prefs.edit().putBoolean("isEnabled", false).putInt("startTranslation", 0).putString("displayLanguage", "fr")
				.putString("preferredLanguageCodes", "en,de").putBoolean("displayNotification", false).commit();
		Configuration stored = Config.load(Host.app());
		assertFalse(stored.isEnabled);
		// A stored startTranslation of 0 loads as MODE_VOLUME_BUTTON.
		assertEquals(Configuration.MODE_VOLUME_BUTTON, stored.startTranslation);
		assertEquals("fr", stored.displayLanguage);
		assertArrayEquals(new String[] { "en", "de" }, stored.prefLangCodes);
		assertTrue(stored.notificationDisabledOnServer);
		assertFalse(stored.splashScreenDisabledOnServer);
	}

	@Test
	public void savingWritesEveryFieldAndTheAspectSeesIt() {
		Configuration config = Config.get(Host.app());
		config.isPopupEnabled = true;
		config.splashState = 1;
		config.prefLangCodes = new String[] { "de", "fr" };
		// A nonzero count set before saving shows that save sets it back to 0.
		Config.setNoPressedCount(Host.app(), 2);

		// save returns true, joins the language array with commas, and hands the very same object
		// to TorvilixAspect.
		assertTrue(Config.save(Host.app(), config));
		assertEquals("de,fr", prefs.getString("preferredLanguageCodes", null));
		assertEquals(0, Config.getNoPressedCount(Host.app()));
		assertSame(config, TorvilixAspect.configuration);
		Configuration loaded = Config.load(Host.app());
		assertTrue(loaded.isPopupEnabled);
		assertEquals(1, loaded.splashState);
		assertArrayEquals(new String[] { "de", "fr" }, loaded.prefLangCodes);

		// An empty array saves and loads back with length 0.
		config.prefLangCodes = new String[0];
		Config.save(Host.app(), config);
		assertEquals(0, Config.load(Host.app()).prefLangCodes.length);
	}

	@Test
	public void aSingleKeyIsSavedOnlyWithItsTypeAndANullLanguageIsRefused() {
		// A single key is saved when the value's type matches it: a String for the display
		// language, an int for the splash flag.
		assertTrue(Config.save(Host.app(), Config.PLUGIN_DISPLAYLANGUAGE, "de"));
		assertEquals("de", Config.get(Host.app()).displayLanguage);
		assertTrue(Config.save(Host.app(), Config.PLUGIN_ISSPLASHENABLED, 0));
		assertEquals(0, prefs.getInt("isSplashEnabled", -1));

		// Values of the wrong type are ignored, so the stored language and enabled flag stay as
		// they were.
		Config.save(Host.app(), Config.PLUGIN_DISPLAYLANGUAGE, 5);
		Config.save(Host.app(), Config.PLUGIN_ISENABLED, "no");
		assertEquals("de", prefs.getString("displayLanguage", null));
		assertTrue(prefs.getBoolean("isEnabled", true));

		Configuration config = Config.get(Host.app());
		// Setting displayLanguage to null keeps the previous language.
		config.displayLanguage = null;
		assertEquals("de", config.displayLanguage);
	}

	@Test
	public void theChecksComeDueAfterTheirFrequencyOrAReset() {
		// Nothing has been checked yet, so the splash check is due at once.
		assertTrue(Config.splashShouldBeChecked(Host.app()));
		Config.setSplashCheckedNow(Host.app());
		Config.setNotificationCheckedNow(Host.app());
		assertFalse(Config.splashShouldBeChecked(Host.app()));
		assertFalse(Config.notificationShouldBeChecked(Host.app()));

		// A last check just over a day ago makes the splash check due again; resetting the
		// notification timestamp makes that one due without waiting.
		prefs.edit().putLong("lastTimeSplashChecked", System.currentTimeMillis() - 86400001L).commit();
		assertTrue(Config.splashShouldBeChecked(Host.app()));
		Config.resetNotificationChecked(Host.app());
		assertTrue(Config.notificationShouldBeChecked(Host.app()));
	}

	@Test
	public void theModelsCrossAParcelWhole() throws Exception {
		Configuration config = new Configuration();
		config.isEnabled = true;
		config.displayLanguage = "de";
		config.startTranslation = 1;
		config.isShakeEnabled = true;
		config.prefLangCodes = new String[] { "de", "fr" };
		config.baseURL = "http://127.0.0.1/";
		Configuration configCopy = roundTrip(config, Configuration.CREATOR);
		assertTrue(configCopy.isEnabled && configCopy.isShakeEnabled);
		assertEquals("de", configCopy.displayLanguage);
		assertEquals(1, configCopy.startTranslation);
		assertArrayEquals(config.prefLangCodes, configCopy.prefLangCodes);
		// baseURL is not written to the Parcel, so the copy holds a new Configuration's default.
		assertEquals("baseURL does not cross", new Configuration().baseURL, configCopy.baseURL);

		StringResource composed = new StringResource();
		composed.idString = "welcome_format";
		composed.displayText = "Welcome, Ann!";
		StringResource argument = new StringResource();
		argument.idString = "name";
		argument.aIndex = 2;
		// The argument is a nested resource that must come back with its id and array index.
		composed.addResource(argument);
		ScreenData data = new ScreenData();
		data.stringResource = composed;
		// Style data with text size 14 and END ellipsizing, the two values checked on the copy.
		data.styleData = new StyleData(0xff00ff00, 1, 14f, 3, TextUtils.TruncateAt.END);
		data.position = new Rect(1, 2, 30, 40);
		Screen screen = new Screen();
		screen.screenDatas.add(data);
		// Screen carries its ScreenData list through the Parcel, nested resources and position
		// included.
		ScreenData dataCopy = roundTrip(screen, Screen.CREATOR).screenDatas.get(0);
		assertEquals("Welcome, Ann!", dataCopy.stringResource.displayText);
		assertEquals("name", dataCopy.stringResource.resources.get(0).idString);
		assertEquals(2, dataCopy.stringResource.resources.get(0).aIndex);
		assertEquals(new Rect(1, 2, 30, 40), dataCopy.position);
		assertEquals(TextUtils.TruncateAt.END, dataCopy.styleData.getEllipsize());
		assertEquals(14f, dataCopy.styleData.getTextSize(), 0f);
		// ScreenData also goes through Java serialization, and the Rect and nested resources
		// survive that path as well.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(data);
		ScreenData serialized = (ScreenData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(new Rect(1, 2, 30, 40), serialized.position);
		assertEquals("name", serialized.stringResource.resources.get(0).idString);

		TranslationList list = new TranslationList();
		// A plural translation keeps its text, quantity and language code through the list's
		// Parcel.
		list.add(new Translation("apples", "de", "Äpfel", -1, 5));
		Translation translationCopy = roundTrip(list, TranslationList.CREATOR).get(0);
		assertEquals("Äpfel", translationCopy.text);
		assertEquals(5, translationCopy.key.quantity);
		assertEquals("de", translationCopy.key.languageCode);

		// Only the code and the description are checked on the copy.
		ServiceResult result = roundTrip(new ServiceResult(6, 1, "failed", "why"), ServiceResult.CREATOR);
		assertEquals(1, result.code);
		assertEquals("why", result.description);

		PluginInfoData info = new PluginInfoData();
		info.appInfo = new ApplicationInformation();
		info.appInfo.appName = "Example";
		// The icon bitmap crosses the Parcel along with the names and version.
		info.appInfo.appIcon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		info.pluginInfo = new PluginInformation();
		info.pluginInfo.pluginVersion = 1;
		PluginInfoData infoCopy = roundTrip(info, PluginInfoData.CREATOR);
		assertEquals("Example", infoCopy.appInfo.appName);
		assertNotNull(infoCopy.appInfo.appIcon);
		assertEquals(1, infoCopy.pluginInfo.pluginVersion);
	}

	@Test
	public void theStoreKeepsTranslationsPerLanguageAndTheCacheLoadsTheDisplayLanguage() {
		// Both DAOs are opened before use and closed in the finally block even when an assertion
		// fails.
		LanguageDAO languages = new LanguageDAO(Host.app());
		TranslationDAO translations = new TranslationDAO(Host.app());
		languages.open();
		translations.open();
		try {
			// Languages are looked up by code: "de" and "fr" exist in the store, "zz" does not.
			Language de = languages.fetch("de");
			Language fr = languages.fetch("fr");
			assertNotNull(de);
			assertNull(languages.fetch("zz"));
			assertTrue(translations.isDatabaseEmpty());

			ArrayList<com.torvilix.plugin.database.Translation> rows = new ArrayList<com.torvilix.plugin.database.Translation>();
			// Each row is built from an id of 0, the text, the language id, the resource id, the
			// array index and the quantity; createAll returns one entry per row.
			rows.add(new com.torvilix.plugin.database.Translation(0, "Hallo", de.id, "hello_text", -1, -1));
			rows.add(new com.torvilix.plugin.database.Translation(0, "Grün", de.id, "colors", 1, -1));
			rows.add(new com.torvilix.plugin.database.Translation(0, "Bonjour", fr.id, "hello_text", -1, -1));
			assertEquals(3, translations.createAll(rows).size());
			assertEquals("Grün", translations.fetchByResourceId("colors", de.id, 1, -1).actualText);
			// A lookup matches resource, language, array index and quantity together, so index 0
			// of colors has no German row.
			assertNull(translations.fetchByResourceId("colors", de.id, 0, -1));
			// fetchTranslations finds one resource in every language, fetchByLanguage every
			// resource of one language.
			assertEquals(2, translations.fetchTranslations("hello_text", -1, -1).size());
			assertEquals(2, translations.fetchByLanguage(de.id).size());

			// fetch finds a row by its text and language; update and delete then work by the row's
			// id.
			com.torvilix.plugin.database.Translation hello = translations.fetch("Hallo", de.id);
			hello.actualText = "Servus";
			assertTrue(translations.update(hello.id, hello));
			assertTrue(translations.delete(translations.fetch("Bonjour", fr.id).id));
			assertNull(translations.fetch("Bonjour", fr.id));
		} finally {
			languages.close();
			translations.close();
		}

		// Switching the display language and reloading fills the cache from that language's rows
		// only, keyed resource_aIndex_quantity, so the update shows as "Servus".
		Config.save(Host.app(), Config.PLUGIN_DISPLAYLANGUAGE, "de");
		ResourceCache.reload(Host.app());
		assertEquals("Servus", ResourceCache.get("hello_text_-1_-1").text);
		assertEquals("Grün", ResourceCache.get("colors_1_-1").text);
		// A null key gives null.
		assertNull(ResourceCache.get(null));

		Config.save(Host.app(), Config.PLUGIN_DISPLAYLANGUAGE, "fr");
		ResourceCache.reload(Host.app());
		// The French row was deleted, so nothing for hello_text loads.
		assertNull("nothing left in French", ResourceCache.get("hello_text_-1_-1"));

		SQLiteDatabase db = new DatabaseHelper(Host.app()).getWritableDatabase();
		// Running the Preferences table's init statement seeds exactly one row named
		// Config.KEY_LANG_TRANS.
		db.execSQL(DbConstants.PreferencesConst.INIT_TABLE);
		Cursor seeded = db.rawQuery("select value from Preferences where name = ?", new String[] { Config.KEY_LANG_TRANS });
		assertEquals(1, seeded.getCount());
		seeded.close();
	}
}
