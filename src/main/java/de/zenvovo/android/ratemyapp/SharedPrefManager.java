package de.zenvovo.android.ratemyapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

/**
 * Keeps the rating prompt's launch counter, first launch time and alert switch in the app's
 * SharedPreferences.
 */
public class SharedPrefManager implements PrefManager {

    static final String KEY_LAUNCH_COUNTER = "ratemyapp_launch_counter";
    static final String KEY_FIRST_LAUNCH = "ratemyapp_first_launch";
    static final String KEY_ALERT_ENABLED = "ratemyapp_alert_enabled";

    private final SharedPreferences mPreferences;

    private SharedPrefManager(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static SharedPrefManager buildFromContext(Context context) {
        return new SharedPrefManager(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()));
    }

    @Override
    public boolean alertEnabled() {
        return mPreferences.getBoolean(KEY_ALERT_ENABLED, true);
    }

    @Override
    public int launchCounter() {
        return mPreferences.getInt(KEY_LAUNCH_COUNTER, 0);
    }

    /**
     * The first counted launch also sets the first launch time.
     */
    @Override
    public void incrementLaunchCounter() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(KEY_LAUNCH_COUNTER, launchCounter() + 1);
        if (!mPreferences.contains(KEY_FIRST_LAUNCH)) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.commit();
    }

    /**
     * Whole days since the first launch, 0 before it.
     */
    @Override
    public int daysFromFirstLaunch() {
        long now = System.currentTimeMillis();
        return (int) ((now - mPreferences.getLong(KEY_FIRST_LAUNCH, now)) / DateUtils.DAY_IN_MILLIS);
    }

    @Override
    public void resetFirstLaunchTimestamp() {
        mPreferences.edit().putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).commit();
    }

    @Override
    public void setAlertEnabled(boolean enabled) {
        mPreferences.edit().putBoolean(KEY_ALERT_ENABLED, enabled).commit();
    }
}
