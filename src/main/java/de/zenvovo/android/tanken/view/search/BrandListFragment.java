/*
 * Lists the brands in PetrolStationBrands.sPetrolStationBrands and returns the tapped one to the
 * activity that started it. onCreate sets the title and adapter, and onActivityCreated styles the
 * dividers. onListItemClick packs the choice under EXTRA_BRANDNAMES and EXTRA_BRANDDISPLAYNAMES,
 * sets RESULT_OK and finishes.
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
import de.zenvovo.android.tanken.model.search.PetrolStationBrands;
import de.zenvovo.android.tanken.view.TankenListFragment;
import de.zenvovo.android.tanken.view.shared.TankenStandardListAdapter;

public class BrandListFragment extends TankenListFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);

		setupActionBar(getString(R.string.search_brand));

		setListAdapter(new TankenStandardListAdapter<>(getActivity(), R.layout.list_item_search, PetrolStationBrands.sPetrolStationBrands));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// The dividers are styled before the superclass call, on the list the fragment already
		// holds at this point.
		ListView listView = getListView();
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.background_light)));
		listView.setDividerHeight(4);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Create intent to deliver some kind of result data
		Intent returnIntent = new Intent();
		
		// One-element arrays match the String[] that SearchFragment reads back with
		// getStringArrayExtra and saves as the brand list.
		String[] brands = new String[1];
		String[] brandnames = new String[1];
		// position indexes the same array the adapter was built from, so it maps directly to the
		// tapped row.
		brands[0] = PetrolStationBrands.sPetrolStationBrands[position].getName();
		brandnames[0] = PetrolStationBrands.sPetrolStationBrands[position].getDisplayName();
		
		returnIntent.putExtra("EXTRA_BRANDNAMES", brands);
		returnIntent.putExtra("EXTRA_BRANDDISPLAYNAMES", brandnames);
		
		
		getActivity().setResult(Activity.RESULT_OK, returnIntent);
		
		FragmentActivity fa = getActivity();
		if (fa != null) {
			fa.finish();
		}
	}

}
