package de.zenvovo.android.tanken.view.shared;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The adapter of the search pickers: one row of the given layout (a TextView) per item, showing
 * the item's display name (its toString).
 */
public class TankenStandardListAdapter<T> extends ArrayAdapter<T> {

	public TankenStandardListAdapter(Context context, int resource, T[] items) {
		super(context, resource, items);
	}
}
