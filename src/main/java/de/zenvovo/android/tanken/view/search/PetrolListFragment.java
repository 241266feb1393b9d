/*
 * Lists the petrol types in PetrolTypes.petrolTypes above a short info text and returns the tapped
 * type to the activity that started it. onCreate sets the title. onCreateView inflates the layout,
 * sets the adapter and fills the info text, and onActivityCreated styles the dividers.
 * onListItemClick returns the type's name and display name under EXTRA_PETROLTYPE and
 * EXTRA_PETROLDISPLAYNAME with RESULT_OK, then finishes.
 */
package de.zenvovo.android.tanken.view.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.model.search.PetrolTypes;
import de.zenvovo.android.tanken.view.TankenListFragment;
import de.zenvovo.android.tanken.view.shared.TankenStandardListAdapter;
import de.zenvovo.android.util.ui.TypefaceCache;

public class PetrolListFragment extends TankenListFragment {

	private TextView mTvInfo;
	
	public PetrolListFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);

		setupActionBar(getString(R.string.search_gas));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_petrol_list, container, false);
		// The adapter is set here rather than in onCreate, alongside inflating the custom layout
		// that holds the list.
		setListAdapter(new TankenStandardListAdapter<>(getActivity(), R.layout.list_item_search, PetrolTypes.petrolTypes));

		mTvInfo = (TextView) v.findViewById(R.id.petrollist_tv_info);
		mTvInfo.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		mTvInfo.setText(getString(R.string.petrol_list_info));

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// The list comes from the layout inflated in onCreateView, so it exists by now and can be
		// styled before the superclass call.
		ListView listView = getListView();
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.background_light)));
		listView.setDividerHeight(4);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Create intent to deliver some kind of result data
		Intent returnIntent = new Intent();

		// SearchFragment stores only EXTRA_PETROLTYPE from this result; the display name travels
		// along with it.
		returnIntent.putExtra("EXTRA_PETROLTYPE", PetrolTypes.petrolTypes[position].getName());
		returnIntent.putExtra("EXTRA_PETROLDISPLAYNAME", PetrolTypes.petrolTypes[position].getDisplayName());
		getActivity().setResult(Activity.RESULT_OK, returnIntent);

		// The fragment may already be detached, in which case getActivity() returns null, so this
		// is checked before finish.
		FragmentActivity fa = getActivity();
		if (fa != null) {
			fa.finish();
		}
	}
}
