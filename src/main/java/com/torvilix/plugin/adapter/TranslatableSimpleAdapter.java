package com.torvilix.plugin.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.torvilix.plugin.aspect.TorvilixAspect;
import com.torvilix.plugin.model.StringResource;
import com.torvilix.plugin.parser.UIParser;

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
	 * Only String items are swapped, and only when the aspect has a StringResource for that text.
	 * Other items and unknown strings come back unchanged.
	 */
	@Override
	public Object getItem(int position) {
		Object o = super.getItem(position);
		if (o instanceof String) {
			StringResource stringResource = TorvilixAspect.aspectOf()
					.getStringResource(o.toString());
			if (stringResource != null) {
				return UIParser.translate(context, stringResource);
			}

		}
		return o;
	}
}
