/** Stand-in for Google Play services' map renderer: the map fragment, with a plain placeholder view. */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A fragment showing a {@link GoogleMap}. Its view is a horizontal LinearLayout that the map
 * fills with its visible markers' icons. The map is made in the first onCreateView and kept
 * (drawn into each new view) for the fragment's life.
 */
public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = new LinearLayout(inflater.getContext());
		view.setOrientation(LinearLayout.HORIZONTAL);
		// at the top, where the map shows above the station list
		view.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
		if (mMap == null) {
			mMap = new GoogleMap(view);
		} else {
			mMap.setView(view);
		}
		return view;
	}

	/**
	 * @return the map, or null before the fragment's view was created
	 */
	public GoogleMap getMap() {
		return mMap;
	}
}
