/** Stand-in for Google Play services' ad service: the size of a banner. */
package com.google.android.gms.ads;

/**
 * Size of an ad in dp.
 */
public final class AdSize {
	/** The standard banner, 320x50 dp. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int mWidthDp;
	final int mHeightDp;

	private AdSize(int widthDp, int heightDp) {
		mWidthDp = widthDp;
		mHeightDp = heightDp;
	}
}
