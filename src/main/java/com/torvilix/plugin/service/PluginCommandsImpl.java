/*
 * Implements the plugin commands. It reads the host app's string, array and plural resources by
 * reflection into a TranslationList. It stores single or batched translations through LanguageDAO
 * and TranslationDAO, keeping ResourceCache in step for the display language only. It also reports
 * app and plugin details and reads or saves settings through Config. Each store method opens both
 * DAOs first, closes them in finally, and turns any Throwable into ERROR_PLUGIN.
 */
package com.torvilix.plugin.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.database.Language;
import com.torvilix.plugin.database.dao.LanguageDAO;
import com.torvilix.plugin.database.dao.TranslationDAO;
import com.torvilix.plugin.model.ApplicationInformation;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.PluginInfoData;
import com.torvilix.plugin.model.PluginInformation;
import com.torvilix.plugin.model.ServiceResult;
import com.torvilix.plugin.model.Translation;
import com.torvilix.plugin.model.TranslationList;
import com.torvilix.plugin.parser.ResourceCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/** Plugin functionality implementation */
@SuppressWarnings("unused")
public class PluginCommandsImpl implements IPluginCommands {

	/**
	 * Walks the nested R$string, R$array and R$plurals classes of the context's package, whose int
	 * fields are resource ids. Every entry is tagged with the default locale's language code (for
	 * example "en"), whatever language the resources actually resolve to.
	 */
	@Override
	public TranslationList getAllResources(Context context) {

        TranslationList m_tl = new TranslationList();
        String lang = Locale.getDefault().getLanguage();
        try {
            // If R$string is missing, the outer catch takes over, so arrays and plurals are not
            // read either and an empty list is returned.
            Class<?> res = Class.forName(context.getPackageName() + ".R$string");
            Resources r = context.getResources();
            // The instance only serves as the receiver for f.getInt; the static id fields ignore
            // it.
            Object str = res.newInstance();

            // getString calls here are intercepted by TorvilixAspect when woven
            for (Field f: res.getFields()) {
                // The per-field try skips a field whose value is not an int or whose id does not
                // resolve, and the loop carries on.
                try {
                    int resid = f.getInt(str);
                    Log.d("R", "\t" + f.getName() + ":" + resid + " = " + r.getString(resid));

                    Translation t = new Translation(
                            f.getName(),
                            lang,
                            r.getString(resid));

                    m_tl.add(t);
                } catch (Exception e) {
                }
            }

            // Loop arrays
            try {
                // Arrays are optional: a missing R$array is caught below, and the plurals pass
                // still runs.
                res = Class.forName(context.getPackageName() + ".R$array");
                r = context.getResources();
                str = res.newInstance();

                for (Field f: res.getFields()) {
                    try {
                        int resid = f.getInt(str);

                        String[] valArr = r.getStringArray(resid);

                        // Reading index 0 throws on an empty array, so the per-field catch skips
                        // that array without adding any entries.
                        Log.d("R", "\t" + f.getName() + ":" + resid + " = " + r.getStringArray(resid)[0]);

                        for (int i=0; i<valArr.length; i++) {

                            // Each element becomes its own translation, with aIndex i and quantity
                            // -1. For example, an array "days" with 7 items gives 7 translations
                            // with aIndex 0 to 6.
                            Translation t = new Translation(
                                    f.getName(),
                                    lang,
                                    valArr[i],
                                    i,
                                    -1);

                            m_tl.add(t);
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (ClassNotFoundException cnf) {
                // no array resources found
            }

            // Loop plurals
            try {
                res = Class.forName(context.getPackageName() + ".R$plurals");
                r = context.getResources();
                str = res.newInstance();

                // Unlike the two loops above, this loop has no per-field try, so one failing
                // plural ends collection here; the outer catch logs it and the list gathered so
                // far is returned.
                for (Field f: res.getFields()) {
                    int resid = f.getInt(str);

                    // The plural is probed with sample counts 0, 1, 2, 3, 4, 11 and 100, each
                    // stored with a quantity code. The locale's plural rules decide which form
                    // each count selects, so several probes can return the same text and each
                    // becomes a separate entry.
                    String val = r.getQuantityString(resid, 0);

                    if (val != null) {
                        Translation t = new Translation(
                                f.getName(),
                                lang,
                                val,
                                -1,
                                0);

                        m_tl.add(t);
                    }

                    val = r.getQuantityString(resid, 1);

                    if (val != null) {
                        Translation t = new Translation(
                                f.getName(),
                                lang,
                                val,
                                -1,
                                1);

                        m_tl.add(t);
                    }

                    val = r.getQuantityString(resid, 2);

                    if (val != null) {
                        Translation t = new Translation(
                                f.getName(),
                                lang,
                                val,
                                -1,
                                2);

                        m_tl.add(t);
                    }

                    val = r.getQuantityString(resid, 3);

                    if (val != null) {
                        Translation t = new Translation(
                                f.getName(),
                                lang,
                                val,
                                -1,
                                3);

                        m_tl.add(t);
                    }

                    val = r.getQuantityString(resid, 4);

                    if (val != null) {
                        Translation t = new Translation(
                                f.getName(),
                                lang,
                                val,
                                -1,
                                3);

                        m_tl.add(t);
                    }

                    // Count 11 is stored as code 4, and count 100 below as code 5, so the stored
                    // code is not the count passed.
                    val = r.getQuantityString(resid, 11);

                    if (val != null) {
                        Translation t = new Translation(
                                f.getName(),
                                lang,
                                val,
                                -1,
                                4);

                        m_tl.add(t);
                    }

                    val = r.getQuantityString(resid, 100);

                    if (val != null) {
                        Translation t = new Translation(
                                f.getName(),
                                lang,
                                val,
                                -1,
                                5);

                        m_tl.add(t);
                    }
                }
            } catch (ClassNotFoundException cnf) {
                // no plurals found
            }
        } catch (Exception e) {
            // Failures not caught by the inner handlers land here; the list is still returned with
            // whatever was added before.
            Log.e(PluginCommandsImpl.class.getName(), e.getMessage(), e);
        }

        return m_tl;
    }

    /**
     * Upserts one translation. Nothing is stored when the language code is unknown, yet SUCCESS is
     * still returned.
     */
    @Override
    public ServiceResult addTranslation(Context context, Translation translation) {
    	
    	TranslationDAO tdb = new TranslationDAO(context);
		LanguageDAO ldb = new LanguageDAO(context);
		ServiceResult result;

		try {
			// Both DAOs must be open before the fetches; the finally block closes them on every
			// path.
			ldb.open();
			tdb.open();
			com.torvilix.plugin.database.Translation t;
			String langCode = translation.key.languageCode;

			Language l = null;
			l = ldb.fetch(langCode);

			if (l != null) {
				// The existing row is found by trimmed text and language id, not by resource id.
				// So a row with the same text under another resource is taken over and given this
				// translation's key fields.
				t = tdb.fetch(translation.text.trim(), l.id);
				if (t == null) {
					t = new com.torvilix.plugin.database.Translation();
					t.actualText = translation.text.trim();
					t.langId = ldb.fetch(langCode).id;
					t.resourceId = translation.key.resource_id;
					t.aIndex = translation.key.aIndex;
					t.quantity = translation.key.quantity;
					tdb.create(t);
					
					// Only entries in the current display language go into ResourceCache; others
					// live only in the store.
					if (Config.get(context).displayLanguage.equals(langCode)) {
						ResourceCache.add(t);
					}
				} else {
					t.actualText = translation.text.trim();
					t.langId = ldb.fetch(langCode).id;
					t.resourceId = translation.key.resource_id;
					t.aIndex = translation.key.aIndex;
					t.quantity = translation.key.quantity;
					// The update targets the matched row's own id, so no new row is created.
					tdb.update(t.id, t);
					
					if (Config.get(context).displayLanguage.equals(langCode)) {
						ResourceCache.add(t);
					}
				}
			}
			result = ServiceResult.SUCCESS;
		} catch (Throwable e) {
			Log.e(PluginCommandsImpl.class.getName(), e.getMessage(), e);
			result = ServiceResult.ERROR_PLUGIN;
		} finally {
			ldb.close();
			tdb.close();
		}
		return result;
    }

    /**
     * Matches on the full key (resource id, language, array index and quantity), unlike
     * addTranslation, which matches on text.
     */
    @Override
    public ServiceResult deleteTranslation(Context context, Translation translation) {
        TranslationDAO tdb = new TranslationDAO(context);
        LanguageDAO ldb = new LanguageDAO(context);
        ServiceResult result;

        try {
            ldb.open();
            tdb.open();

            String langCode = translation.key.languageCode;

            Language l = ldb.fetch(langCode);

            if (l != null) {
                com.torvilix.plugin.database.Translation t =
                        tdb.fetchByResourceId(translation.key.resource_id,
                                l.id, translation.key.aIndex, translation.key.quantity);

                // A missing row is not an error; the call still returns SUCCESS.
                if (t != null) {
                    tdb.delete(t.id);
                    // The cache entry is removed whatever the display language is.
                    ResourceCache.remove(t);
                }
            }

            result = ServiceResult.SUCCESS;
        } catch (Throwable e) {
            Log.e(PluginCommandsImpl.class.getName(), e.getMessage(), e);
            result = ServiceResult.ERROR_PLUGIN;
        } finally {
            ldb.close();
            tdb.close();
        }

        return result;
    }

    /**
     * The batch form of addTranslation. It sorts entries into insert and update lists during the
     * loop, then writes each list in one call. An empty list instead clears both the store and the
     * cache.
     */
    @Override
    public ServiceResult addAllTranslations(Context context, TranslationList translations) {
        ArrayList<com.torvilix.plugin.database.Translation> tsInsert =
				new ArrayList<com.torvilix.plugin.database.Translation>();
        ArrayList<com.torvilix.plugin.database.Translation> tsUpdate = 
        		new ArrayList<com.torvilix.plugin.database.Translation>();
        com.torvilix.plugin.database.Translation t = null;

        TranslationDAO tdb = new TranslationDAO(context);
        LanguageDAO ldb = new LanguageDAO(context);
        Language l = null;
        ServiceResult result;

        try {
            ldb.open();
            tdb.open();

            if (translations.size() != 0) {
                for (int i=0; i<translations.size(); i++) {
                    Translation translation = translations.get(i);
                    String langCode = translation.key.languageCode;

                    // The language is looked up once, from the first entry whose code resolves,
                    // and that id is reused for every later entry.
                    if (l == null) {        // In place just to avoid calling same method everytime
                        l = ldb.fetch(langCode);
                    }
                    if (l != null) {
                        t = tdb.fetch(translation.text.trim(), l.id);
                        if (t == null) {
                            t = new com.torvilix.plugin.database.Translation();
                            t.actualText = translation.text.trim();
                            t.langId = l.id;
                            t.resourceId = translation.key.resource_id;
                            t.aIndex = translation.key.aIndex;
                            t.quantity = translation.key.quantity;
                            tsInsert.add(t);
                        } else {
                            t.actualText = translation.text.trim();
                            t.langId = l.id;
                            t.resourceId = translation.key.resource_id;
                            t.aIndex = translation.key.aIndex;
                            t.quantity = translation.key.quantity;
                            tsUpdate.add(t);
                        }
                        // only the display language is shown; other languages wait in the store for a switch
                        if (Config.get(context).displayLanguage.equals(langCode)) {
                            // Cache entries are added inside the loop, before the batch writes
                            // below run.
                            ResourceCache.add(t);
                        }
                    }
                }

                // Insert all new translations at once
                tdb.createAll(tsInsert);

                // Update all translations at once
                tdb.updateAll(tsUpdate);
            } else {
                // delete all existing translations as none were given
                tdb.deleteAll();
                // Sending an empty list is the way to wipe every stored translation and every
                // cached entry.
                ResourceCache.removeAll();
            }
            result = ServiceResult.SUCCESS;
        } catch (Throwable e) {
            Log.e(PluginCommandsImpl.class.getName(), e.getMessage(), e);
            result = ServiceResult.ERROR_PLUGIN;
        } finally {
            ldb.close();
            tdb.close();
        }
        return result;
    }

    /**
     * On any exception the error is logged and infoData is returned with appInfo and pluginInfo
     * not set by this method.
     */
    @Override
    public PluginInfoData getInfo(Context context) {
    	PluginInfoData infoData = new PluginInfoData();
    	try {
    		final PackageManager pm = context.getPackageManager();
            final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	    	ApplicationInformation appInfo = new ApplicationInformation();
	    	Drawable icon = pm.getApplicationIcon(context.getPackageName());
	    	// A BitmapDrawable already holds a bitmap; any other drawable is drawn onto a new
	    	// ARGB_8888 bitmap at its intrinsic size.
	    	if (icon instanceof BitmapDrawable) {
	    		appInfo.appIcon = ((BitmapDrawable) icon).getBitmap();
	    	} else {
	    		// an adaptive or vector icon is drawn into a bitmap of its own size
	    		appInfo.appIcon = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    		icon.setBounds(0, 0, appInfo.appIcon.getWidth(), appInfo.appIcon.getHeight());
	    		icon.draw(new Canvas(appInfo.appIcon));
	    	}
	    	// Appending "" turns the CharSequence label into a String.
	    	appInfo.appName = pm.getApplicationLabel(pi.applicationInfo)+"";
	    	appInfo.appDeveloper = "";
	    	appInfo.packageName = context.getApplicationContext().getPackageName();
	    	appInfo.appVersion = context.getPackageManager().getPackageInfo(appInfo.packageName, 0).versionName;
	    	SharedPreferences settings = context.getSharedPreferences(Config.CONFIGURATION_NAME, Context.MODE_PRIVATE);
	    	// The referrer flag comes from the plugin's private preferences and is false if never
	    	// stored.
	    	appInfo.isReferrer = settings.getBoolean("isReferrer",false);
	    	PluginInformation pluginInfo = new PluginInformation();
	    	pluginInfo.pluginVersion = 1;
	    	
	    	infoData.appInfo = appInfo;
	    	infoData.pluginInfo = pluginInfo;
    	} catch (Exception e) {
            Log.e(PluginCommandsImpl.class.getName(), e.getMessage(), e);
        }	    	
    	return infoData;
    }

    @Override
    public Configuration getConfig(Context context) {
    	return Config.load(context);
    }

    @Override
    public ServiceResult setConfig(Context context, Configuration configuration) {
		// The old display language is read before saving, so the comparison is against the value
		// in effect before this call.
		String lastLangCode = Config.get(context).displayLanguage;
		if (Config.save(context, configuration)) {
			// equals is called on the new value, so configuration.displayLanguage must not be
			// null.
			if (!configuration.displayLanguage.equals(lastLangCode)) {
				// Reset caching, splash screen and notification checks
				Config.setCacheReloadNeeded(context, true);
				Config.resetSplashChecked(context);
				Config.resetNotificationChecked(context);
			}

			return ServiceResult.SUCCESS;
		} else {
			// If the save fails, none of the reset flags are touched.
			return ServiceResult.ERROR_PLUGIN;
		}
    }

    /**
     * This overload does not check for a language change, so setting the display language this way
     * does not trigger the cache and check resets.
     */
    @Override
    public ServiceResult setConfig(Context context, String key, Object value) {
		if (Config.save(context, key, value)) {
			return ServiceResult.SUCCESS;
		} else {
			return ServiceResult.ERROR_PLUGIN;
		}
    }
}
