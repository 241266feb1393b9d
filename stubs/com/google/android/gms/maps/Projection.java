/** Stand-in for Google Play services' map renderer: the map's projection onto the screen. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Gives the visible part of the map at the time it was made.
 */
public final class Projection {
	private final VisibleRegion mVisibleRegion;

	Projection(LatLngBounds visibleBounds) {
		// Only the last bounds moved to are kept, not the on-screen extent that Play services
		// computes.
		mVisibleRegion = new VisibleRegion(visibleBounds);
	}

	/**
	 * @return the visible region; its bounds are null before the first camera move
	 */
	public VisibleRegion getVisibleRegion() {
		return mVisibleRegion;
	}
}
