package com.torvilix.nativer.plugin.interfaces;

/** The translator app's plugin interface as its APK would hold it, with a contributor logged in. */
public class PluginInterface {

	public boolean isContributorLoggedIn() {
		return true;
	}
}
