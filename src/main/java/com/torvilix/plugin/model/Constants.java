/*
 * Shared constants for the plugin's cross-process protocol: package and activity class names for
 * explicit intents, request codes, intent extra and bundle keys, function selectors and intent
 * actions. The counterparts of these values live in other packages. Changing a string or number
 * here therefore breaks the exchange with any side that still uses the old value.
 */
package com.torvilix.plugin.model;

public class Constants {

	// The plugin's api level
	public static final int PLUGIN_API_LEVEL = 2;

	// base URL for server calls
	public static final String DEFAULT_BASE_URL = "http://api01.example/prod/";

	// the hyperlink tag that launches the translator
	public static final String NATIVER_LAUNCHER_HYPERLINK_HREF = "[RUN_NATIVER]";
	public static final String SAMSUNG_APPS_PACKAGE_NAME = "com.sec.android.app.samsungapps";
	public static final String SEND_SCREEN_INTENT_PACKAGE = "com.torvilix.nativer",
			SEND_SCREEN_INTENT_CLASS = "com.torvilix.android.activity.plugin.ReceiveScreenActivity";
	public static final String SEND_SCREEN_INTENT_CLASS_IN_APP_TRANSLATION_DIALOG_ACTIVITY = "com.torvilix.android.activity.plugin.InAppTranslationDialogActivity";
	public static final String SEND_SCREEN_INTENT_CLASS_PHRASETRANSLATOR = "com.torvilix.android.activity.plugin.PhraseCommunicationActivity";
	public static final String SEND_SCREEN_INTENT_CLASS_ABUSEACTIVITY = "com.torvilix.android.activity.plugin.AbuseActivity";

	public static final String SERVER_MANAGER_SERVICE_CLASS = "com.torvilix.android.server_manager.ServerManagerService";

	public static final int RECEIVE_REFRESH_IMPULSE_RESPONSE = 1987;

	// -------- start session request and data --------
	public static final int SESSIONGETTER_REQUEST_CODE = 1337;
	/**
	 * SESSIONGETTER_APP_PACKAGE and PHRASELIKE_APP_PACKAGE share the same key string, as do
	 * PHRASELIKE_TRANSLATION and ABUSE_TRANSLATION, so each pair names the same extra.
	 */
	public static final String SESSIONGETTER_APP_PACKAGE = "applicationpackage";
	public static final String SESSIONGETTER_SELECTED_WORD = "selectedword";
	public static final String SESSIONGETTER_SELECTED_RESOURCE = "selectedresource";
	public static final String SESSIONGETTER_SELECTED_RESOURCE_AINDEX = "selectedresourceaindex";
	public static final String SESSIONGETTER_TRUSER = "truser";
	public static final String SESSIONGETTER_ORIGINAL_LANGUAGE = "orig_lang";
	public static final String SESSIONGETTER_RESULT_MESSAGE = "result_message";
	public static final String SESSIONGETTER_TRPHRASE = "trphrase";
	public static final String SESSIONGETTER_SENDER = "sessiongetter_sender";
	/**
	 * Unlike its neighbours, this is a value rather than a key string.
	 */
	public static final boolean SESSIONGETTER_IS_SENDER = true;

	// -------- like and dislike phrases --------
	public static final int PHRASELIKE_REQUEST_CODE = 1338;
	public static final String PHRASELIKE_PHRASE = "phrase", PHRASELIKE_TRANSLATION = "translation", PHRASELIKE_TRTRANSLATION = "trtranslation",
			PHRASELIKE_LANG_CODE = "langcode", PHRASELIKE_ISLIKE = "likeboolean", PHRASELIKE_APP_PACKAGE = "applicationpackage";

	public static final String ABUSE_REASON = "reason", ABUSE_TRANSLATION = "translation", ABUSE_RESULT_MESSAGE = "resultmessage";

	public static final String PLUGIN_PREFERENCES_INTENT_PACKAGE = "com.torvilix.android", PLUGIN_PREFERENCES_INTENT_CLASS = "com.torvilix.android.activity.plugin.PluginConfigActivity";

	// -------- bundle keys --------
	public static final String SEND_SCREEN_BUNDLE_KEY_SCREEN = "screen";
	/**
	 * A Bundle keeps only the last value put under a key. SEND_SCREEN_BUNDLE_KEY_CONFIG and
	 * SET_CONFIG_BUNDLE_KEY_CONFIG are both "config", and the three translation keys below are all
	 * "trans". Keys that share a string cannot carry separate values in one Bundle.
	 */
	public static final String SEND_SCREEN_BUNDLE_KEY_CONFIG = "config";
	public static final String SEND_SCREEN_BUNDLE_KEY_APPINFO = "appinfo";
	public static final String SEND_SCREEN_BUNDLE_KEY_API_LEVEL = "apilevel";
	public static final String SEND_SCREEN_BUNDLE_KEY_SELECTED_WORD = "word";

	public static final String SET_CONFIG_BUNDLE_KEY_CONFIG = "config";

	public static final String ADD_TRANSLATION_BUNDLE_KEY_TRANSLATION = "trans";
	public static final String ADD_ALL_BUNDLE_KEY_TRANSLATIONLIST = "trans";
	public static final String DELETE_TRANSLATION_BUNDLE_KEY_TRANSLATION = "trans";

	/**
	 * RESULT_BUNDLE_KEY_API_LEVEL has the same string as SEND_SCREEN_BUNDLE_KEY_API_LEVEL.
	 */
	public static final String RESULT_BUNDLE_KEY = "result", RESULT_BUNDLE_KEY_API_LEVEL = "apilevel";

	// -------- functions --------
	public static final int FUNC_GETALLRESOURCES = 1, FUNC_ADDTRANSLATION = 2, FUNC_DELETETRANSLATION = 3, FUNC_ADDALLTRANSLATION = 4, FUNC_GETINFO = 5, FUNC_GETCONFIG = 6, FUNC_SETCONFIG = 7, FUNC_SETCONFIG_SINGLE = 8;

	// service class name and intent actions
	public static final String SERVICE_CLASS_NAME = "com.torvilix.plugin.service.PluginInterfaceService", PACKAGE_MANAGER_INTENT_ACTION = "com.torvilix.tools.PING",
			PACKAGE_MANAGER_INTENT_CATEGORY = "com.torvilix.tools.TRANSLATOR", START_TRANSLATION_INTENT_ACTION = "com.torvilix.plugin.TRANSLATE",
			OPEN_SETTINGS_DIALOG_INTENT_ACTION = "com.torvilix.plugin.OPENSETTINGS";
}
