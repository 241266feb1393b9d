/*
 * Lists the search types from SearchTypes and, when one is tapped, hands its name and display name
 * back to the calling activity as a RESULT_OK result, then closes that activity. The adapter and
 * the click handler each fetch SearchTypes.getSearchTypes separately, so a tapped position maps to
 * the right entry only while both calls return the types in the same order.
 */
package de.zenvovo.android.tanken.view.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.model.search.SearchType;
import de.zenvovo.android.tanken.model.search.SearchTypes;
import de.zenvovo.android.tanken.view.TankenListFragment;
import de.zenvovo.android.tanken.view.shared.TankenStandardListAdapter;

/**
 * Searchtype selection fragment for the search settings.
 */
public class TypeListFragment extends TankenListFragment {

	/** {@inheritDoc} */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen adds no items of its own to the options menu.
		setHasOptionsMenu(false);
		setupActionBar(getString(R.string.search_type));
		// Each row uses list_item_search; the row order here is the index order that
		// onListItemClick relies on.
		setListAdapter(new TankenStandardListAdapter<>(
				getActivity(), R.layout.list_item_search, SearchTypes.getSearchTypes(getActivity())));
	}

	/** {@inheritDoc} */

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		ListView listView = getListView();
		// The divider is set on the ListView before super.onActivityCreated runs.
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.background_light)));
		listView.setDividerHeight(4);
		super.onActivityCreated(savedInstanceState);
	}

	/** {@inheritDoc} */
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent returnIntent = new Intent();
		// The list is fetched again rather than read from the adapter; position indexes straight
		// into this array.
		SearchType[] searchTypes = SearchTypes.getSearchTypes(getActivity());
		// set selected value as extra and finish activity
		returnIntent.putExtra("EXTRA_SEARCHTYPENAME", searchTypes[position].getName());
		// The caller reads both values by these two extra keys.
		returnIntent.putExtra("EXTRA_SEARCHTYPEDISPLAYNAME", searchTypes[position].getDisplayName());
		getActivity().setResult(Activity.RESULT_OK, returnIntent);
		FragmentActivity fa = getActivity();
		if (fa != null) {
			fa.finish();
		}
	}	
}
