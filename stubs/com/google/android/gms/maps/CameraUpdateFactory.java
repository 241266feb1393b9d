/** Stand-in for Google Play services' map renderer: makes camera moves. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes {@link CameraUpdate}s.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * A move that centres the camera on the bounds and shows exactly them. The padding is
	 * ignored, and the move works before the map view has a size.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		// Play services keeps this many pixels between the bounds and the map's edges.
		return new CameraUpdate(bounds);
	}
}
