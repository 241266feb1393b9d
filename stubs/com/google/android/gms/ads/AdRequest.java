/** Stand-in for Google Play services' ad service: an ad request (no network). */
package com.google.android.gms.ads;

/**
 * A request for an ad. Carries nothing; the stand-in serves no real ads.
 */
public final class AdRequest {

	private AdRequest() {
	}

	/**
	 * Builds an {@link AdRequest}.
	 */
	public static final class Builder {

		/** Test devices are accepted and ignored. */
		public Builder addTestDevice(String deviceId) {
			// The id is dropped in this stub, unlike the Mobile Ads SDK, whose builder keeps it so
			// that device gets test ads.
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
