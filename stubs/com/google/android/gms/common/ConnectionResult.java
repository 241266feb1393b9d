/** Stand-in for Google Play services' connection result: only the success code. */
package com.google.android.gms.common;

/**
 * Result codes of the Play services check.
 */
public class ConnectionResult {
	/** Play services are present and usable. */
	public static final int SUCCESS = 0;
}
