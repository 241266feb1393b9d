/** Stand-in for Google Play services' map renderer: the map's gesture and button settings. */
package com.google.android.gms.maps;

/**
 * Map controls. The placeholder map has none, so every setting is accepted and ignored.
 */
public final class UiSettings {

	UiSettings() {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
