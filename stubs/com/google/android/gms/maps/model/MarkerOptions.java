/** Stand-in for Google Play services' map renderer: the description of a new marker. */
package com.google.android.gms.maps.model;

/**
 * Position and icon of a marker to add.
 */
public final class MarkerOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	/**
	 * @return the icon, or null if none was set
	 */
	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
