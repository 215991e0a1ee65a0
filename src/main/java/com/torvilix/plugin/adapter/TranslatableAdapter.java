/*
 * Forwards a BaseAdapter through the shared wrapper and adds the calls WrappedAdapter leaves out:
 * the drop-down view, the two enabled queries and change notification.
 */
package com.torvilix.plugin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Wraps an app's BaseAdapter: every call goes to the wrapped adapter, and the views and String
 * items it returns come back translated.
 */
public class TranslatableAdapter extends WrappedAdapter<BaseAdapter> {

	public TranslatableAdapter(Context context, BaseAdapter adapter) {
		super(context, adapter);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// translate passes null through, so a wrapped adapter that returns no drop-down view still
		// yields null.
		return translate(context, adapter.getDropDownView(position, convertView, parent));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public void notifyDataSetChanged() {
		// Observers registered on this wrapper were forwarded to the wrapped adapter, so notifying
		// the wrapped adapter reaches them.
		adapter.notifyDataSetChanged();
	}
}
