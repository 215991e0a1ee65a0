package com.torvilix.plugin.model.aidl;

// The translator app's ServerManagerService: the web API's base URL it uses.
interface ServerManagerServiceInterface {
	String getBaseURL();
}
