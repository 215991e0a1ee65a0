/*
 * Adapts a SpinnerAdapter to the shared wrapper and adds the drop-down view. That view goes
 * through the same null-tolerant view translation as getView.
 */
package com.torvilix.plugin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

/**
 * Wraps an app's SpinnerAdapter: every call goes to the wrapped adapter, and the item and
 * drop-down views and String items it returns come back translated.
 */
public class TranslatableSpinnerAdapter extends WrappedAdapter<SpinnerAdapter> {

	public TranslatableSpinnerAdapter(Context context, SpinnerAdapter adapter) {
		super(context, adapter);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return translate(context, adapter.getDropDownView(position, convertView, parent));
	}
}
