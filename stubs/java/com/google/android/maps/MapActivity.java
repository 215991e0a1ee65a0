/*
 * Stand-in for Google's Maps add-on (no published jar has it): an abstract Activity, enough for
 * TranslatableMapActivity and apps that extend MapActivity. Not packaged in the plugin's jar.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
