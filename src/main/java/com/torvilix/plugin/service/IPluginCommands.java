/*
 * Defines the numeric command codes carried in Message.what and the operations a plugin implements
 * for them. Codes 1 to 7 pair with the methods in declaration order and are the codes
 * CommandHandler routes. Code 8 is the highest code CommandListener accepts. Every method takes a
 * Context and returns a model object, and the methods that change data return a ServiceResult.
 */
package com.torvilix.plugin.service;

import android.content.Context;

import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.PluginInfoData;
import com.torvilix.plugin.model.ServiceResult;
import com.torvilix.plugin.model.Translation;
import com.torvilix.plugin.model.TranslationList;

public interface IPluginCommands {
	// function definitions
	public static final int FUNC_GETALLRESOURCES = 1;
	public static final int FUNC_ADDTRANSLATION = 2;
	public static final int FUNC_DELETETRANSLATION = 3;
	public static final int FUNC_ADDALLTRANSLATION = 4;
	public static final int FUNC_GETINFO = 5;
	public static final int FUNC_GETCONFIG = 6;
	public static final int FUNC_SETCONFIG = 7;
	public static final int FUNC_SETCONFIG_SINGLE = 8;

	public TranslationList getAllResources(Context ctx);

	public ServiceResult addTranslation(Context ctx, Translation trans);

	public ServiceResult deleteTranslation(Context ctx, Translation trans);

	public ServiceResult addAllTranslations(Context ctx, TranslationList transList);
	  

	public PluginInfoData getInfo(Context ctx);

	public Configuration getConfig(Context ctx);

	public ServiceResult setConfig(Context ctx, Configuration config);
 
	public ServiceResult setConfig(Context ctx, String key, Object value);
}
