/*
 * Decides whether the app counts as having been in the background by comparing the current time
 * with a leave time stored in Preferences. One instance is shared and holds the application
 * context. setActivityLeaveTime must run when an activity is left, so that a later
 * checkWasInBackground call has a time to compare.
 */
package de.zenvovo.android.util;

import android.app.Activity;
import android.content.Context;

import de.zenvovo.android.tanken.model.Preferences;

import java.util.Date;

public class BackgroundTracker {
	private static BackgroundTracker sBackgroundTracker;

	private Context mContext;

	private final long MAX_ACTIVITY_GAP_MS = 3 * 60 * 1000; // 3 minutes

	private boolean wasInBackground;

	private BackgroundTracker(final Context context) {
		mContext = context;
	}

	/**
	 * The instance is created lazily on first use. It keeps the application context rather than
	 * the one passed in.
	 */
	public static BackgroundTracker getInstance(final Context context) {
		if (sBackgroundTracker == null) {
			sBackgroundTracker = new BackgroundTracker(context.getApplicationContext());
		}
		return sBackgroundTracker;
	}

	/**
	 * The result is true only when a leave time is stored and more than three minutes have passed.
	 * For example, leaving at t and checking at t plus 4 minutes gives 240000 ms, which is more
	 * than 180000, so the result is true. Each call overwrites wasInBackground.
	 */
	public boolean checkWasInBackground(Activity activity) {
		final Date date = new Date();
		final long ms = Preferences.getActivityLeftTime(activity);
		final long timegap = date.getTime() - ms; // Current time minus stored leave time
		// A stored time of 0 means no leave time has been memorized yet
		if (ms != 0 && timegap > MAX_ACTIVITY_GAP_MS) {
			wasInBackground = true;
		} else {
			wasInBackground = false;
		}
		return wasInBackground;
	}

	public void setActivityLeaveTime(final Activity activity) {
		final Date date = new Date();
		Preferences.saveActivityLeftTime(activity, date.getTime());
	}
}
