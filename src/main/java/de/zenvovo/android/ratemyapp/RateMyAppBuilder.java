package de.zenvovo.android.ratemyapp;

/**
 * Collects the rating prompt's settings.
 */
public class RateMyAppBuilder {

    private int mLaunchesBeforeAlert;
    private int mDaysBeforeAlert;
    private String mEmailAddress;

    public RateMyAppBuilder setLaunchesBeforeAlert(int launchesBeforeAlert) {
        mLaunchesBeforeAlert = launchesBeforeAlert;
        return this;
    }

    public RateMyAppBuilder setDaysBeforeAlert(int daysBeforeAlert) {
        mDaysBeforeAlert = daysBeforeAlert;
        return this;
    }

    /**
     * The feedback e-mail goes to this address.
     */
    public RateMyAppBuilder setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
        return this;
    }

    public RateMyApp build(PrefManager prefManager) {
        return new RateMyApp(prefManager, mLaunchesBeforeAlert, mDaysBeforeAlert, mEmailAddress);
    }
}
