/*
 * Stand-in for Samsung's Look SDK (not served by any package registry): only the members the
 * plugin calls. Not packaged in the plugin's jar.
 */
package com.samsung.android.sdk.look.airbutton;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class SlookAirButtonAdapter {

	public static class AirButtonItem {
		public final Drawable image;
		public final CharSequence description;
		public final Object data;

		public AirButtonItem(Drawable image, CharSequence description, Object data) {
			this.image = image;
			this.description = description;
			this.data = data;
		}
	}

	public final List<AirButtonItem> items = new ArrayList<AirButtonItem>();

	public void addItem(AirButtonItem item) {
		items.add(item);
	}
}
