/*
 * Adapts a ListAdapter to the shared wrapper and forwards the two enabled queries that only
 * ListAdapter declares; WrappedAdapter translates the views and String items.
 */
package com.torvilix.plugin.adapter;

import android.content.Context;
import android.widget.ListAdapter;

/**
 * Wraps an app's ListAdapter (a ListView's or GridView's): every call goes to the wrapped
 * adapter, and the views and String items it returns come back translated.
 */
public class TranslatableListAdapter extends WrappedAdapter<ListAdapter> {

	public TranslatableListAdapter(Context context, ListAdapter adapter) {
		super(context, adapter);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}
}
