package de.zenvovo.android.tanken.view.shared;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The adapter of the sort spinners: the given layout (a TextView) for the spinner and its drop-down
 * rows.
 */
public class SpinnerSortAdapter extends ArrayAdapter<String> {

	public SpinnerSortAdapter(Context context, int resource, List<String> sortNames) {
		super(context, resource, sortNames);
		setDropDownViewResource(resource);
	}
}
