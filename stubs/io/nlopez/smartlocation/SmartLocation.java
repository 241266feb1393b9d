/** Stand-in for SmartLocation (the device's location), over the platform LocationManager. */
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.DetectedActivity;

import java.util.List;

/**
 * Hands the platform's location fixes to one listener at a time. start asks every enabled
 * provider (passive included) for updates on the main looper; stop removes them. A fix that
 * arrives twice (from its provider and the passive one) is handed on once.
 */
public class SmartLocation {

	/** Gets each location fix. */
	public interface OnLocationUpdatedListener {
		/** @param detectedActivity always null here: no activity recognition */
		void onLocationUpdated(Location location, DetectedActivity detectedActivity);
	}

	private static SmartLocation sInstance;

	private LocationManager mLocationManager;
	private OnLocationUpdatedListener mListener;
	private Location mLastFix;
	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			OnLocationUpdatedListener listener = mListener;
			if (listener != null && !isSameFix(mLastFix, location)) {
				mLastFix = location;
				listener.onLocationUpdated(location, null);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private SmartLocation() {
	}

	public static SmartLocation getInstance() {
		if (sInstance == null) {
			sInstance = new SmartLocation();
		}
		return sInstance;
	}

	/**
	 * Starts location updates for the listener, replacing any running ones.
	 */
	public void start(Context context, SmartLocationOptions options, OnLocationUpdatedListener listener) {
		stop(context);
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mListener = listener;
		for (String provider : mLocationManager.getProviders(true)) {
			mLocationManager.requestLocationUpdates(provider, 0L, 0f, mLocationListener, Looper.getMainLooper());
		}
	}

	private static boolean isSameFix(Location a, Location b) {
		return a != null && a.getTime() == b.getTime() && a.getLatitude() == b.getLatitude()
				&& a.getLongitude() == b.getLongitude() && String.valueOf(a.getProvider()).equals(b.getProvider());
	}

	/**
	 * Stops the updates; the listener gets no more fixes.
	 */
	public void stop(Context context) {
		mListener = null;
		mLastFix = null;
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
			mLocationManager = null;
		}
	}

	/**
	 * Frees what start took; the same as {@link #stop} here.
	 */
	public void cleanup(Context context) {
		stop(context);
	}

	/**
	 * @return the newest last-known fix over all providers, or null
	 */
	public Location getLastKnownLocation(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		List<String> providers = locationManager.getAllProviders();
		for (String provider : providers) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}
}
