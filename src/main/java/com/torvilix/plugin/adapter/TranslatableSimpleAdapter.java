package com.torvilix.plugin.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslatableSimpleAdapter extends SimpleAdapter {

	protected Context context;

	public TranslatableSimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
	}

	/**
	 * An item is a row's map: its String values are swapped in a copy, as the other adapter wrappers
	 * swap their String items. Other values and unknown strings come back unchanged.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object getItem(int position) {
		Object o = super.getItem(position);
		if (o instanceof Map) {
			Map<String, Object> row = new HashMap<String, Object>((Map<String, ?>) o);
			for (Map.Entry<String, Object> value : row.entrySet()) {
				value.setValue(WrappedAdapter.translate(context, value.getValue()));
			}
			return row;
		}
		return o;
	}
}
