/** Stand-in for Google Play services' map renderer: where the camera looks. */
package com.google.android.gms.maps.model;

/**
 * The camera's position. Its target is null while the camera has not been moved yet.
 */
public final class CameraPosition {
	public final LatLng target;

	public CameraPosition(LatLng target) {
		this.target = target;
	}
}
