package de.zenvovo.android.ratemyapp;

import android.app.Activity;

/**
 * Counts the launches and shows the rating dialog once both the launches and the days since the
 * first launch reach their settings, as long as the alert is on.
 */
public class RateMyApp {

    private final PrefManager mPrefManager;
    private final int mLaunchesBeforeAlert;
    private final int mDaysBeforeAlert;
    private final String mEmailAddress;

    RateMyApp(PrefManager prefManager, int launchesBeforeAlert, int daysBeforeAlert, String emailAddress) {
        mPrefManager = prefManager;
        mLaunchesBeforeAlert = launchesBeforeAlert;
        mDaysBeforeAlert = daysBeforeAlert;
        mEmailAddress = emailAddress;
    }

    public void appLaunched(Activity activity) {
        mPrefManager.incrementLaunchCounter();
        if (mPrefManager.alertEnabled()
                && mPrefManager.launchCounter() >= mLaunchesBeforeAlert
                && mPrefManager.daysFromFirstLaunch() >= mDaysBeforeAlert) {
            action(activity);
        }
    }

    /**
     * Shows the rating dialog at once.
     */
    public void action(Activity activity) {
        RateMyAppDialog.newInstance(mPrefManager, mEmailAddress).show(activity.getFragmentManager(), "ratemyapp");
    }
}
