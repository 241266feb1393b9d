/** Stand-in for Google Play services' activity recognition result: the app only hands it through. */
package com.google.android.gms.location;

/**
 * The user's detected activity (walking, driving, ...). Carries nothing here.
 */
public class DetectedActivity {
}
