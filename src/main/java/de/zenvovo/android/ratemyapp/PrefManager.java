/*
 * Contract for the rating prompt's stored state: an enabled flag, a launch count and the days
 * since first launch.
 */
package de.zenvovo.android.ratemyapp;

public interface PrefManager {
    boolean alertEnabled();

    int launchCounter();

    void incrementLaunchCounter();

    int daysFromFirstLaunch();

    void resetFirstLaunchTimestamp();

    void setAlertEnabled(boolean enabled);
}
