/*
 * Holds translated strings for the configured display language in a static, process-wide table
 * keyed by resource id, array index and quantity joined with underscores. init loads every
 * translation of that language from the database, reload empties the table first, and the
 * Translation-based add and remove only touch the table after init has succeeded.
 */
package com.torvilix.plugin.parser;

import android.content.Context;
import android.util.Log;

import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.database.Language;
import com.torvilix.plugin.database.Translation;
import com.torvilix.plugin.database.dao.LanguageDAO;
import com.torvilix.plugin.database.dao.TranslationDAO;
import com.torvilix.plugin.model.StringResource;
import com.torvilix.plugin.service.PluginCommandsImpl;

import java.util.ArrayList;
import java.util.Hashtable;

public final class ResourceCache {
	
	private static Hashtable<String, StringResource> resourceCache = new Hashtable<String, StringResource>();
	public static boolean isCacheInitialized = false;
	private static final String TAG = "TorvilixPlugin";

	public static void init(Context ctx) {
		String langCode = Config.get(ctx).displayLanguage;
		Log.d(TAG, "Cache initialization started, langCode: " + langCode);
		TranslationDAO trdao = new TranslationDAO(ctx);
		LanguageDAO ldao = new LanguageDAO(ctx);
		try {
			ldao.open();
			trdao.open();
			Language l = ldao.fetch(langCode);
			// An unknown language code leaves the table empty, yet the cache is still marked
			// initialized below.
			if (l != null) {
				ArrayList<Translation> tList = trdao.fetchByLanguage(l.id);
				for (Translation t: tList) {
					StringResource sr = new StringResource();
					sr.aIndex = t.aIndex;
					sr.displayText = t.actualText;
					sr.id = t.id;
					sr.idString = t.resourceId;
					sr.quantity = t.quantity;
					sr.text = t.actualText;
					resourceCache.put(t.resourceId + "_" + sr.aIndex + "_" + sr.quantity, sr);
				}
			}
			isCacheInitialized = true;
		} catch (Error e) {
			Log.e(PluginCommandsImpl.class.getName(),e.getMessage(),e);
		} finally {
			ldao.close();
			trdao.close();
		}
		Log.d(TAG, "Cache initialization has finished.");
	}
	
	public static void reload(Context ctx) {
		Log.d(TAG, "size: " + resourceCache.size());
		if (resourceCache != null) {
			// init only adds entries, so clearing first keeps strings of a previous language from
			// lingering.
			resourceCache.clear();
		}
		init(ctx);
		Log.d(TAG, "size: " + resourceCache.size());
	}
	
	public static StringResource get(String idString) {
		if (idString == null) {
			idString = "";
		}
		// The argument must be the full composite key, not a bare resource id; null becomes the
		// empty string because Hashtable rejects null keys.
		return resourceCache.get(idString);
	}
	
	public static void add(Translation t) {
		if (isCacheInitialized) {
			StringResource sr = new StringResource();
			sr.aIndex = t.aIndex;
			sr.displayText = t.actualText;
			sr.id = t.id;
			sr.idString = t.resourceId;
			sr.quantity = t.quantity;
			sr.text = t.actualText;
			resourceCache.put(t.resourceId + "_" + sr.aIndex+ "_" + sr.quantity, sr);
		}
	}
	
	/**
	 * Unlike the Translation overload, this writes even before init has run.
	 */
	public static void add(StringResource str) {
		resourceCache.put(str.idString + "_" + str.aIndex + "_" + str.quantity, str);
	}
	
	// removes a language specific translation text
	public static void remove(Translation t) {
		if (isCacheInitialized) {
			resourceCache.remove(t.resourceId + "_" + t.aIndex + "_" + t.quantity);
		}
	}
	
	public static void removeAll() {
		if (isCacheInitialized) {
			resourceCache.clear();
		}
	}

}
