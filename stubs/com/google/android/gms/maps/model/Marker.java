/** Stand-in for Google Play services' map renderer: a marker on the map. */
package com.google.android.gms.maps.model;

/**
 * A marker made by GoogleMap.addMarker. Its id is unique on its map.
 */
public final class Marker {
	private final String mId;
	private final Runnable mOnChange;
	private boolean mVisible = true;

	/**
	 * Made by the map only.
	 *
	 * @param onChange run after the visibility changed (the map redraws)
	 */
	public Marker(String id, Runnable onChange) {
		mId = id;
		mOnChange = onChange;
	}

	public String getId() {
		return mId;
	}

	public void setVisible(boolean visible) {
		if (mVisible != visible) {
			mVisible = visible;
			mOnChange.run();
		}
	}

	public boolean isVisible() {
		return mVisible;
	}
}
