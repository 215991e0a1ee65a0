/*
 * Stand-in for Samsung's Look SDK (not served by any package registry): only the members the
 * plugin calls. There is no pen here: the air button keeps its view, adapter and listener, and
 * select() does what the pen's choice of an item does. Not packaged in the plugin's jar.
 */
package com.samsung.android.sdk.look.airbutton;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class SlookAirButton {

	public interface ItemSelectListener {
		void onItemSelected(View view, int position, Object data);
	}

	/** The air button last attached to each view. */
	public static final Map<View, SlookAirButton> attached = new WeakHashMap<View, SlookAirButton>();

	public final View view;
	public final SlookAirButtonAdapter adapter;
	public final int uiType;
	public int direction;
	public boolean bounceEffectEnabled;
	public ItemSelectListener listener;

	public SlookAirButton(View view, SlookAirButtonAdapter adapter, int uiType) {
		this.view = view;
		this.adapter = adapter;
		this.uiType = uiType;
		attached.put(view, this);
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setBounceEffectEnabled(boolean enabled) {
		bounceEffectEnabled = enabled;
	}

	public void setItemSelectListener(ItemSelectListener listener) {
		this.listener = listener;
	}

	public void select(int position) {
		if (listener != null) {
			listener.onItemSelected(view, position, adapter.items.get(position).data);
		}
	}
}
