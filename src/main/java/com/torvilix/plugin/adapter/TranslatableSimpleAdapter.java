package com.torvilix.plugin.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.torvilix.plugin.aspect.TorvilixAspect;
import com.torvilix.plugin.model.StringResource;
import com.torvilix.plugin.parser.UIParser;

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
	 * An item is a row's map: its String values are swapped in a copy, each only when the aspect has
	 * a StringResource for that text. Other values and unknown strings come back unchanged.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object getItem(int position) {
		Object o = super.getItem(position);
		if (o instanceof Map) {
			Map<String, Object> row = new HashMap<String, Object>((Map<String, ?>) o);
			for (Map.Entry<String, Object> value : row.entrySet()) {
				if (value.getValue() instanceof String) {
					StringResource stringResource = TorvilixAspect.aspectOf()
							.getStringResource(value.getValue().toString());
					if (stringResource != null) {
						value.setValue(UIParser.translate(context, stringResource));
					}
				}
			}
			return row;
		}
		return o;
	}
}
