/** Stand-in for Google Play services' map renderer: a marker image. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image of a marker. Made by {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {
	private final Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/**
	 * @return the image (stand-in only: the map's placeholder view shows it)
	 */
	public Bitmap getBitmap() {
		return mBitmap;
	}
}
