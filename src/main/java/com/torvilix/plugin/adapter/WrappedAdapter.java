/*
 * Lets the plugin stand in for any Adapter: queries and observer registrations go unchanged to the
 * wrapped adapter, while getView and getItem results pass through translate on the way out. Views
 * are rewritten in place by UIParser.replaceView. String items go through
 * TorvilixAspect.getStringResource and then UIParser.translate. Subclasses add the calls their
 * adapter type declares, reading the protected context and adapter fields.
 */
package com.torvilix.plugin.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.torvilix.plugin.aspect.TorvilixAspect;
import com.torvilix.plugin.parser.UIParser;

/**
 * What the adapter wrappers share: every call goes to the wrapped adapter, and the views and
 * String items it returns come back translated.
 */
abstract class WrappedAdapter<A extends Adapter> extends BaseAdapter {

	protected Context context;
	protected A adapter;

	WrappedAdapter(Context context, A adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	public A getWrappedAdapter() {
		return adapter;
	}

	static View translate(Context context, View view) {
		// A null view is returned as is, so adapters that return null keep that behaviour.
		if (view != null) {
			UIParser.replaceView(context, view);
		}
		return view;
	}

	static Object translate(Context context, Object item) {
		// Only String items are translated. Other CharSequences, other objects and null come back
		// untouched.
		if (item instanceof String) {
			return UIParser.translate(context, TorvilixAspect.getStringResource((String) item));
		}
		return item;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return translate(context, adapter.getItem(position));
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return translate(context, adapter.getView(position, convertView, parent));
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Registering on the wrapped adapter means its own notifyDataSetChanged reaches the widget
		// that holds this wrapper.
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}
}
