/*
 * Stand-in for Samsung's Look SDK (not served by any package registry): only the members the
 * plugin calls. Supported on a device whose Build.MANUFACTURER is samsung. Not packaged in the
 * plugin's jar.
 */
package com.samsung.android.sdk.look;

import android.content.Context;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Slook {

	private boolean initialized;

	public void initialize(Context context) throws SsdkUnsupportedException {
		if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
			throw new SsdkUnsupportedException(Build.MANUFACTURER + " is not a Samsung device");
		}
		initialized = true;
	}

	public boolean isFeatureEnabled(int type) {
		return initialized;
	}
}
