/*
 * Bridges the settings page shown in a dialog's WebView to the plugin: the page calls these
 * methods to download or remove translations, read and save configuration flags, and open
 * activities. The configuration is read once in the constructor; each setter changes that shared
 * object and saves it at once, and each getter reads it back. A translation download goes from
 * downloadTranslation to callService, which runs an HTTP GET in the background. The completion
 * handler then parses the JSON into a TranslationList, stores it through PluginCommandsImpl,
 * records a timestamp in the "translations" preferences and calls a JavaScript function in the
 * page with the result. isTranslationDownloaded and getLastTranslationDownloadTime read those
 * timestamps back.
 */
package com.torvilix.plugin.service;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torvilix.plugin.R;
import com.torvilix.plugin.activity.RefreshScreen;
import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.model.ServiceResult;
import com.torvilix.plugin.model.Translation;
import com.torvilix.plugin.model.TranslationList;
import com.torvilix.plugin.nativer_launcher.NativerLauncher;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of the built-in javascript interface;
 * These methods will be used in the HTML file;
 */
public class JSInterface {

	/**
	 * Used for preferences, resources, the package manager and starting activities.
	 */
	private Context context;

	/**
	 * In-memory copy read once at construction; the getters return this copy, not a fresh read of
	 * the stored configuration.
	 */
	private Configuration configuration;

	/**
	 * Holds the WebView (id webView) that download callbacks are sent to; closeDialog accepts it
	 * being null.
	 */
	private Dialog dialog;

	public JSInterface(Context context, Dialog pdialog) {
		this.context = context;
		configuration = Config.get(context);
		dialog = pdialog;
	}

	/**
	 * Download the translation for the specified language code
	 * 
	 * @param langCode
	 */
	@JavascriptInterface
	public void downloadTranslation(String langCode, final String callback) {

		// A null code falls back to the configured display language.
		if (langCode == null) {
			langCode = configuration.displayLanguage;
		}

		SharedPreferences spref = context.getSharedPreferences(
				Config.CONFIGURATION_NAME, Context.MODE_PRIVATE);
		// An empty string is used when no session id has been stored.
		String sessionId = spref.getString("sessid", "");
		// The uppercase form matches the keys of each phrase's "translations" object, while the
		// lowercase form keys the stored translations and timestamps; for example "de" looks up
		// "DE" and is stored as "de".
		String currentLangCode = langCode.toUpperCase();

		ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle(R.string.torvilix_loading_translation);

		pd.show();

		// Double quotes from the formatted resource string are escaped to %22 so the URL has none
		// left raw.
		String applicationServiceURL = configuration.baseURL
				+ context.getString(R.string.torvilix_getapplication_service_url,
						sessionId, context.getPackageName(), langCode)
						.replace("\"", "%22");

		// Returns at once; the progress dialog stays up until the completion handler dismisses it.
		callService(context, applicationServiceURL,
				new IServiceTaskCompleted<JSONObject>() {

					@Override
					public void onCompleted(JSONObject resultObj) {
						// A failed call gives null and a parse error stops the download: either way the
						// page is answered with the error, and the progress dialog goes.
						ServiceResult res = ServiceResult.ERROR_PLUGIN;
						try {
							if (resultObj == null) {
								throw new JSONException("the service gave no answer");
							}
							TranslationList translationList = new TranslationList();

							JSONObject trApplicationObj = resultObj
									.getJSONObject("trApplication");
							JSONArray phrases = trApplicationObj
									.getJSONArray("phrases");

							for (int i = 0; i < phrases.length(); i++) {
								JSONObject phrase = phrases.getJSONObject(i);

								if (phrase.has("translations")) {
									JSONObject translations = phrase
											.getJSONObject("translations");

									if (translations.has(currentLangCode)) {
										JSONArray languageTranslations = translations
												.getJSONArray(currentLangCode);

										for (int j = 0; j < languageTranslations
												.length(); j++) {
											JSONObject languageTranslation = languageTranslations
													.getJSONObject(j);

											// Only entries whose "approved" is exactly the string
											// "1" are kept, and every approved entry of the
											// language is added, even when several share one
											// phrase.
											if (languageTranslation
													.has("approved")
													&& languageTranslation
															.getString(
																	"approved")
															.equals("1")) {

												String translationStr = languageTranslation
														.getString("value");

												// For resourceListElementId "2" with splitted false
												// the key gets array index 2 and plural -1; for
												// "few" it gets array index -1 and plural index 3.
												Translation.TranslationKey transkey = new Translation.TranslationKey(
														phrase.getString("resourceId"),
														currentLangCode
																.toLowerCase(),
														isArray(phrase) ? getArrayIndex(phrase)
																: -1,
														convertPluralIndex(getPluralIndex(phrase)));

												Translation translation = new Translation(
														transkey,
														translationStr);
												translationList
														.add(translation);
											}
										}
									}
								}
							}

							PluginCommandsImpl pci = new PluginCommandsImpl();
							// res is replaced here only when parsing reached the end, so a parse
							// error leaves ERROR_PLUGIN.
							res = pci.addAllTranslations(context,
									translationList);
							if (ServiceResult.SUCCESS == res) {
								SharedPreferences spref = context
										.getSharedPreferences(
												"translations", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = spref.edit();
								// A non-zero timestamp under the lowercase code is what marks the
								// language as downloaded.
								editor.putLong(currentLangCode.toLowerCase(),
										new Date().getTime());
								editor.commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (callback != null) {
							WebView webView = (WebView) dialog
									.findViewById(R.id.webView);
							// Runs the page function named by callback with the result's text,
							// e.g. "onDone" gives javascript:onDone('<result>').
							webView.loadUrl(new StringBuilder(
									"javascript:")
									.append(callback)
									.append("('").append(res.toString())
									.append("')").toString());
						}

						pd.dismiss();
					}
				});

	}

	/**
	 * Remove all translations
	 */
	@JavascriptInterface
	public void removeTranslations() {
		PluginCommandsImpl pci = new PluginCommandsImpl();
		// An empty list is stored, and the timestamps are cleared only if that store succeeds.
		if (ServiceResult.SUCCESS == pci.addAllTranslations(context, new TranslationList())) {
			// no language counts as downloaded any more
			context.getSharedPreferences("translations", Context.MODE_PRIVATE).edit().clear().commit();
		}
	}

	/**
	 * Check if the translation for the specified language code is downloaded;
	 * 
	 * @param languageCode
	 * @return
	 */
	@JavascriptInterface
	public boolean isTranslationDownloaded(final String languageCode) {
		boolean ret = false;
		SharedPreferences spref = context.getSharedPreferences(
				"translations", Context.MODE_PRIVATE);
		// Lowercasing makes "DE" and "de" the same key; a missing key reads as 0 and so counts as
		// not downloaded.
		long timestamp = spref.getLong(languageCode.toLowerCase(), 0);
		if (timestamp > 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Get the download time of the translations
	 * 
	 * @param languageCode
	 * @return just the timestamp in milliseconds if the translation has been
	 *         downloaded, 0 othwerise
	 */
	@JavascriptInterface
	public long getLastTranslationDownloadTime(final String languageCode) {
		SharedPreferences spref = context.getSharedPreferences(
				"translations", Context.MODE_PRIVATE);
		// Returns 0 for a language never stored or cleared by removeTranslations.
		return spref.getLong(languageCode.toLowerCase(), 0);

	}

	@JavascriptInterface
	public void setDisplayLanguage(String displayLanguage) {
		// The old value is kept to tell whether the language really changed.
		String lastDisplayLanguage = configuration.displayLanguage;
		configuration.displayLanguage = displayLanguage;
		if (Config.save(context, configuration)) {
			// The cache reload and the splash and notification resets happen only when the save
			// succeeded and the language differs from before.
			if (!configuration.displayLanguage.equals(lastDisplayLanguage)) {
				Config.setCacheReloadNeeded(context, true);
				Config.resetSplashChecked(context);
				Config.resetNotificationChecked(context);
			}
		}
	}

	@JavascriptInterface
	public String getDisplayLanguage() {
		return configuration.displayLanguage;
	}

	@JavascriptInterface
	public String getDisplayLanguageName() {
		Locale loc = new Locale(configuration.displayLanguage);
		// The name comes out in the device's default locale, e.g. "de" gives "German" on an
		// English device.
		return loc.getDisplayName();
	}

	@JavascriptInterface
	public void setPreferredLanguages(String preferedLangList) {
		// The pattern also drops spaces around commas: "en , de,fr" gives ["en", "de", "fr"].
		configuration.prefLangCodes = preferedLangList.split(" *, *");
		Config.save(context, configuration);
	}

	@JavascriptInterface
	public void setPluginEnabled(boolean enabled) {
		configuration.isEnabled = enabled;
		// The setters ignore the result of Config.save; the in-memory value is changed either way.
		Config.save(context, configuration);
	}

	@JavascriptInterface
	public boolean isPluginEnabled() {
		return configuration.isEnabled;
	}

	@JavascriptInterface
	public void setPopupEnabled(boolean popupEnabled) {
		configuration.isPopupEnabled = popupEnabled;
		Config.save(context, configuration);
	}

	@JavascriptInterface
	public boolean isPopupEnabled() {
		return configuration.isPopupEnabled;
	}

	@JavascriptInterface
	public void setStartTranslationMode(int startTranslation) {
		configuration.startTranslation = startTranslation;
		Config.save(context, configuration);
	}

	@JavascriptInterface
	public int getStartTranslationMode() {
		return configuration.startTranslation;
	}

	@JavascriptInterface
	public void setSplashMode(int splashMode) {
		configuration.splashState = splashMode;
		Config.save(context, configuration);
	}

	@JavascriptInterface
	public int getSplashMode() {
		return configuration.splashState;
	}

	@JavascriptInterface
	public void refreshActivity() {
		Intent i = new Intent(context, RefreshScreen.class);
		context.startActivity(i);
	}

	@JavascriptInterface
	public void closeDialog() {
		if (dialog != null) {
			// cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
			dialog.cancel();
		}
	}

	@JavascriptInterface
	public boolean isNativerInstalled() {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			// A missing package throws NameNotFoundException, which the catch turns into false.
			PackageInfo packageInfo = pm.getPackageInfo(NativerLauncher.NATIVER_PACKAGE_NAME, 0);
			if (packageInfo != null) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	@JavascriptInterface
	public String getApplicationName() {

		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
			return packageManager.getApplicationLabel(info.applicationInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the current package cannot be found.
		return "Application not found";
	}

	@JavascriptInterface
	public void launchOrDownloadNativer() {
		NativerLauncher nativerLauncher = new NativerLauncher(context);
		nativerLauncher.launchOrDownloadNativer();
	}

	@JavascriptInterface
	public void startTranslation() {
		Intent i = new Intent(context, RefreshScreen.class);
		// SINGLE_TOP reuses RefreshScreen if it is already on top; the extra carries the class
		// name of the context that made the call.
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.setAction(Constants.START_TRANSLATION_INTENT_ACTION);
		i.putExtra("activity_class", context.getClass().getName());
		context.startActivity(i);
	}

	/**
	 * True only when resourceListElementId parses as an int and splitted is false; a missing key
	 * makes getString throw JSONException, which reaches the download handler's catch.
	 */
	private boolean isArray(JSONObject phrase) throws JSONException {
		boolean isArray = false;

		if (phrase.getString("resourceListElementId") != null
				&& !phrase.getBoolean("splitted")) {
			try {
				Integer.parseInt(phrase.getString("resourceListElementId"));
				isArray = true;
			} catch (NumberFormatException e) {
			}
		}

		return isArray;
	}

	/**
	 * Returns the numeric resourceListElementId, or -1 when it is not a number.
	 */
	private int getArrayIndex(JSONObject phrase) throws JSONException {
		int index = 0;

		if (phrase.getString("resourceListElementId") != null) {
			try {
				index = Integer.parseInt(phrase
						.getString("resourceListElementId"));
			} catch (NumberFormatException e) {
				index = -1;
			}
		} else {
			index = -1;
		}

		return index;
	}

	/**
	 * Maps the plural category names zero, one, two, few, many, other to 0–5; empty, null or
	 * unknown names give -1.
	 */
	private int convertPluralIndex(String p) {
		if (p == null || p.trim().length() == 0) {
			return -1;
		}

		if (p.equals("zero")) {
			return 0;
		} else if (p.equals("one")) {
			return 1;
		} else if (p.equals("two")) {
			return 2;
		} else if (p.equals("few")) {
			return 3;
		} else if (p.equals("many")) {
			return 4;
		} else if (p.equals("other")) {
			return 5;
		}

		return -1;
	}

	/**
	 * Returns resourceListElementId only when it is not a number, treating it as a plural category
	 * name; numeric ids give null.
	 */
	public String getPluralIndex(JSONObject phrase) throws JSONException {
		String pluralIndex = null;

		if (phrase.getString("resourceListElementId") != null) {
			try {
				Integer.parseInt(phrase.getString("resourceListElementId"));
			} catch (NumberFormatException e) {
				pluralIndex = phrase.getString("resourceListElementId");
			}
		}

		return pluralIndex;
	}

	/**
	 * Call the specified service
	 * 
	 * @param context
	 * @param serviceURL
	 * @param callback
	 */

	private void callService(Context context, String serviceURL,
			IServiceTaskCompleted<JSONObject> callback) {
		// Copied into a final local so the anonymous task can read it.
		final String url = serviceURL;
		GenericServiceTask<ArrayList<String>> task = new GenericServiceTask<ArrayList<String>>(
				context, callback) {
			@Override
			protected JSONObject doInBackground(Object... params) {
				JSONObject configObj = null;
				try {
					StringBuilder builder = new StringBuilder();
					HttpClient client = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url);

					HttpResponse response = client.execute(httpGet);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					// On any other status the builder stays empty, so parsing "" below throws, the
					// catch swallows it and the handler receives null.
					if (statusCode == 200) {
						HttpEntity entity = response.getEntity();
						InputStream content = entity.getContent();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(content, "UTF-8"));
						String line = "";
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						reader.close();
					} else {
						Log.e("Torvilix Plugin", "Failed to call service:"
								+ url);
					}
					// Every call creates its own client, so its connections are shut down here
					// after the body has been read.
					client.getConnectionManager().shutdown();
					configObj = new JSONObject(builder.toString().trim());

				} catch (Exception e) {
					// TODO: send back the exception reason;
					e.printStackTrace();
				}
				return configObj;
			}
		};

		// Starts the background request; when the handler runs afterwards is decided by
		// GenericServiceTask.
		task.execute();
	}

}
