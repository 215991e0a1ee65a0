/*
 * Dispatches an incoming Message to the plugin's command implementation by its what code and
 * returns the result as a Parcelable for the caller to send back. Before dispatch, every
 * registered listener whose code is 0 or equals msg.what is notified in registration order, so
 * listeners see a command before it runs. Commands with arguments read one Parcelable from the
 * message's data Bundle under a key from Constants. Codes with no matching case return null. The
 * implementation object and the listener list are static and shared by every caller.
 */
package com.torvilix.plugin.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.model.Translation;
import com.torvilix.plugin.model.TranslationList;
import com.torvilix.plugin.util.TorvilixUtils;

import java.util.ArrayList;
import java.util.List;

public final class CommandHandler {
	private final static PluginCommandsImpl impl = new PluginCommandsImpl();
	private final static List<CommandListener> listeners = new ArrayList<CommandListener>();
	
	private CommandHandler() {}
	
	public static Parcelable doCommand(Context context, Message msg) {
		Log.d("TorvilixPlugin", "doCommand: " + msg.what + ", data=" + msg.getData());
		if (TorvilixUtils.context == null) {
			// The Resources.getString advice reads this context; no activity may have run yet.
			TorvilixUtils.context = context;
		}
	
		if (!listeners.isEmpty()) { 
			for (CommandListener listener: listeners) {
				// Example: a listener built with code 2 fires only for FUNC_ADDTRANSLATION, while
				// one built with 0 fires for every command.
				if (listener.getCmdCode() == 0 || listener.getCmdCode() == msg.what) {
					listener.onCommandReceived(msg.what, msg);
				}
			}
		}
		
		switch (msg.what) {
			case IPluginCommands.FUNC_GETALLRESOURCES:
				return impl.getAllResources(context);
			case IPluginCommands.FUNC_ADDTRANSLATION:
				Bundle addData = msg.getData();
				// The Bundle's class loader is set to the context's before reading, so the
				// plugin's own model classes can be found when the Parcelable is rebuilt.
				addData.setClassLoader(context.getClassLoader());
				Translation translation = addData.getParcelable(Constants.ADD_TRANSLATION_BUNDLE_KEY_TRANSLATION);
				return impl.addTranslation(context, translation);
			case IPluginCommands.FUNC_DELETETRANSLATION:
				Bundle deleteData = msg.getData();
				deleteData.setClassLoader(context.getClassLoader());
				Translation translationToDelete = deleteData.getParcelable(Constants.DELETE_TRANSLATION_BUNDLE_KEY_TRANSLATION);
				return impl.deleteTranslation(context, translationToDelete);
			case IPluginCommands.FUNC_ADDALLTRANSLATION:
				Bundle addAllData = msg.getData();
				addAllData.setClassLoader(context.getClassLoader());
				TranslationList trans = addAllData.getParcelable(Constants.ADD_ALL_BUNDLE_KEY_TRANSLATIONLIST);
				return impl.addAllTranslations(context, trans);
			case IPluginCommands.FUNC_GETINFO:
				return impl.getInfo(context);
			case IPluginCommands.FUNC_GETCONFIG:
				return impl.getConfig(context);
			case IPluginCommands.FUNC_SETCONFIG: 
				Bundle configData = msg.getData();
				configData.setClassLoader(context.getClassLoader());
				Configuration config = configData.getParcelable(Constants.SET_CONFIG_BUNDLE_KEY_CONFIG);				
				Log.d("TorvilixPlugin", "config:" + config);
				return impl.setConfig(context, config);
		}
		return null;
	}
	
	// add a listener to receive messages, can be 0 (to receive all) or the id of a specific message
	public static void addCommandListener(CommandListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}
	
	public static void removeCommandListener(CommandListener listener) {
		listeners.remove(listener);
	}
}
