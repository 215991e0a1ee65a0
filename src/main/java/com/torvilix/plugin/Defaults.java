package com.torvilix.plugin;

/**
 * A constants holder; the class is final and only its static fields are used.
 */
public final class Defaults {

	/**
	 * The logcat TAG used for all
	 * {@link android.util.Log#i(String, String)},
	 * {@link android.util.Log#w(String, String)} etc.
	 */
	public static final String TAG = "TorvilixPlugin";

}
