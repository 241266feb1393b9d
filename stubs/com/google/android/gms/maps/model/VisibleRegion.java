/** Stand-in for Google Play services' map renderer: the part of the map on screen. */
package com.google.android.gms.maps.model;

/**
 * The visible part of the map. Its bounds are null while the camera has not been moved yet.
 */
public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
