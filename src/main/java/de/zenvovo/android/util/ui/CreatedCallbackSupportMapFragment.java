/*
 * Calls back a listener that a caller puts in the public field, from onViewCreated and after the
 * superclass has set up its view; with no listener set, nothing is called.
 */
package de.zenvovo.android.util.ui;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A SupportMapFragment that reports when its map view has been created, so the map can be set up
 * from then on.
 */
public class CreatedCallbackSupportMapFragment extends SupportMapFragment {

	/**
	 * Told each time the fragment's map view has been created.
	 */
	public interface MapViewCreatedListener {
		void onMapCreated();
	}

	public MapViewCreatedListener mapViewCreatedListener;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mapViewCreatedListener != null) {
			mapViewCreatedListener.onMapCreated();
		}
	}
}
