/*
 * Base for observers registered with CommandHandler. The constructor rejects codes below 0 or
 * above FUNC_SETCONFIG_SINGLE with IllegalArgumentException, and the code is fixed after
 * construction.
 */
package com.torvilix.plugin.service;

import android.os.Message;

public abstract class CommandListener {
	private final int commandCode;
	
	public CommandListener(int cmdCode) {
		if (cmdCode < 0 || cmdCode > IPluginCommands.FUNC_SETCONFIG_SINGLE) {
			throw new IllegalArgumentException("Invalid command code");
		}
		else 
			commandCode = cmdCode;
	}
	
	public final int getCmdCode() {
		return commandCode;
	}
	
	// this is called for receiving any command or the selected command specified by getCmdCode()
	public abstract void onCommandReceived(int cmdCode, Message msg);
}
