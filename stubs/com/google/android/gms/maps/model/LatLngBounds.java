/** Stand-in for Google Play services' map renderer: a rectangle of points. */
package com.google.android.gms.maps.model;

/**
 * A rectangle given by its south-west and north-east corners (no wrapping at 180 degrees).
 */
public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		// No check is made here, while Play services throws IllegalArgumentException when the
		// southwest corner lies north of the northeast one.
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/**
	 * @return the middle of the rectangle
	 */
	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2,
				(southwest.longitude + northeast.longitude) / 2);
	}

	/**
	 * Collects points and builds the smallest bounds holding them all.
	 */
	public static final class Builder {
		private double mSouth = Double.POSITIVE_INFINITY;
		private double mWest = Double.POSITIVE_INFINITY;
		private double mNorth = Double.NEGATIVE_INFINITY;
		private double mEast = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			mSouth = Math.min(mSouth, point.latitude);
			mNorth = Math.max(mNorth, point.latitude);
			mWest = Math.min(mWest, point.longitude);
			mEast = Math.max(mEast, point.longitude);
			return this;
		}

		/**
		 * @throws IllegalStateException if no point was included
		 */
		public LatLngBounds build() {
			if (mSouth > mNorth) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}
