/*
 * Stand-in for the translator app's ServerManagerService (com.torvilix.nativer, another program):
 * the binder it hands out, whose getBaseURL answers the web API stand-in's address. Registered for
 * com.torvilix.nativer's ServerManagerService, it is the setting that points the plugin at this
 * machine. Not packaged in the plugin's jar.
 */
package com.torvilix.stubs;

import com.torvilix.plugin.aspect.TorvilixAspect;
import com.torvilix.plugin.model.aidl.ServerManagerServiceInterface;

@TorvilixAspect.DontTouchThis
public class ServerManagerService extends ServerManagerServiceInterface.Stub {

	private final String baseURL;

	public ServerManagerService(String baseURL) {
		this.baseURL = baseURL;
	}

	@Override
	public String getBaseURL() {
		return baseURL;
	}
}
