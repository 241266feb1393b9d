/** Stand-in for Google Play services' ad service: a banner view showing a plain "Anzeige" box, no network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner ad. Its size comes from {@link #setAdSize}; after {@link #loadAd} it shows the word
 * "Anzeige".
 */
public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.DKGRAY);
	}

	/** The unit id is accepted and ignored. */
	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Sizes the view to the ad size, centred horizontally in its parent.
	 */
	public void setAdSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setLayoutParams(new FrameLayout.LayoutParams(Math.round(adSize.mWidthDp * density),
				Math.round(adSize.mHeightDp * density), Gravity.CENTER_HORIZONTAL));
	}

	/**
	 * "Loads" the ad at once: the box shows "Anzeige".
	 */
	public void loadAd(AdRequest adRequest) {
		// Nothing is fetched and the request is unused, unlike the Mobile Ads SDK, which loads
		// asynchronously and reports to an AdListener.
		setText("Anzeige");
	}

	/** Nothing to pause. */
	public void pause() {
	}

	/** Nothing to resume. */
	public void resume() {
	}

	/** Nothing to free; the view stays usable. */
	public void destroy() {
	}
}
