/** Stand-in for Google Play services' map renderer: a point in degrees. */
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude pair in degrees.
 */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Stored as given, while Play services clamps latitude to plus or minus 90 and wraps
		// longitude into -180 to 180.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
