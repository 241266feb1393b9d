/** Stand-in for Google Play services' map renderer: a camera move. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move to show given bounds. Made by {@link CameraUpdateFactory}.
 */
public final class CameraUpdate {
	final LatLngBounds mBounds;

	CameraUpdate(LatLngBounds bounds) {
		mBounds = bounds;
	}
}
