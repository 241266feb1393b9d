/** Stand-in for Google Play services' map renderer: makes marker images. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes {@link BitmapDescriptor}s.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image);
	}
}
