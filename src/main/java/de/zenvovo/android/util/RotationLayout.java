package de.zenvovo.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layout that holds a marker's texts and logo (child 0 of marker_brand_price); BrandPriceMarker
 * turns the drawn icon itself.
 */
public class RotationLayout extends FrameLayout {

	public RotationLayout(Context context) {
		super(context);
	}

	public RotationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
