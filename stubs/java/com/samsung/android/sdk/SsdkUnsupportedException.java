/*
 * Stand-in for Samsung's Look SDK (not served by any package registry): only the members the
 * plugin calls. Not packaged in the plugin's jar.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

	public SsdkUnsupportedException(String message) {
		super(message);
	}
}
