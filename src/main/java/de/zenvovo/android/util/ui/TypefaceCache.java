/*
 * Keeps a static map from asset path to Typeface, so each font file is read from the assets once
 * per process and later calls get the same object.
 */
package de.zenvovo.android.util.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Loads each font asset once and keeps it for the app's lifetime.
 */
public class TypefaceCache {

	private static final Hashtable<String, Typeface> sCache = new Hashtable<String, Typeface>();

	/**
	 * @param assetPath
	 *            the font's path in the assets, for example "fonts/Roboto-Regular.ttf"
	 */
	public static Typeface getFont(Context context, String assetPath) {
		// The lock covers both the lookup and the insert, so first calls for the same path at the
		// same time create one Typeface; a null path throws, because Hashtable takes no null keys.
		synchronized (sCache) {
			Typeface typeface = sCache.get(assetPath);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
				sCache.put(assetPath, typeface);
			}
			return typeface;
		}
	}
}
