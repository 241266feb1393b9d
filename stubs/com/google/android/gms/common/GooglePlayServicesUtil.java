/** Stand-in for Google Play services' availability check (the Play services app on the device). */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Checks for the Play services app. Here it is always present.
 */
public class GooglePlayServicesUtil {

	/**
	 * @return always {@link ConnectionResult#SUCCESS}
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here, unlike Play services, which returns an error code when the services
		// are missing or outdated.
		return ConnectionResult.SUCCESS;
	}
}
