/*
 * Reads and writes app settings under fixed string keys: build number, email, user id, JWT,
 * refresh token, first connection time, a first DriveKit version flag and the trip-finished
 * notification switch. getInstance builds a new wrapper on each call, and every wrapper uses the
 * same underlying store. Writes use apply, which updates memory at once and saves to disk in the
 * background.
 */
package com.melnebex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melnebex.BuildConfig;

/** The app's preferences, kept in the default SharedPreferences. */
public class AppPreferencesUtils {
    /**
     * These key strings are what is saved on the device; renaming one loses the value stored under
     * the old key.
     */
    private static final String BUILD_NUMBER_PREF = "buildNumberPref";
    private static final String EMAIL_PREF = "emailPref";
    private static final String USER_ID_PREF = "userIdPref";
    private static final String TOKEN_PREF = "tokenPref";
    private static final String REFRESH_TOKEN_PREF = "refreshTokenPref";
    private static final String FIRST_CONNECTION_DATE_PREF = "firstConnectionDatePref";
    private static final String FIRST_DRIVEKIT_VERSION_PREF = "firstDriveKitVersionPref";
    private static final String TRIP_FINISHED_NOTIFICATION_PREF = "tripFinishedNotificationPref";

    private final SharedPreferences preferences;

    private AppPreferencesUtils(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppPreferencesUtils getInstance(Context context) {
        return new AppPreferencesUtils(context);
    }

    public int getBuildNumberPref() {
        // 0 when no build number has been saved yet.
        return preferences.getInt(BUILD_NUMBER_PREF, 0);
    }

    public void setBuildNumberPref(int buildNumber) {
        preferences.edit().putInt(BUILD_NUMBER_PREF, buildNumber).apply();
    }

    public String getEmailPref() {
        return preferences.getString(EMAIL_PREF, null);
    }

    public String getUserIdPref() {
        return preferences.getString(USER_ID_PREF, null);
    }

    public void setUserIdPref(String userId) {
        preferences.edit().putString(USER_ID_PREF, userId).apply();
    }

    public String getTokenPref() {
        // null when no token is stored; MessagingUtils then sends nothing.
        return preferences.getString(TOKEN_PREF, null);
    }

    public void setTokenPref(String token) {
        preferences.edit().putString(TOKEN_PREF, token).apply();
    }

    public String getRefreshTokenPref() {
        return preferences.getString(REFRESH_TOKEN_PREF, null);
    }

    public void setRefreshTokenPref(String refreshToken) {
        preferences.edit().putString(REFRESH_TOKEN_PREF, refreshToken).apply();
    }

    public long getFirstConnectionDate() {
        // Milliseconds since the epoch, or 0 when never set.
        return preferences.getLong(FIRST_CONNECTION_DATE_PREF, 0L);
    }

    /**
     * Takes no argument and records the current time, so each call overwrites the earlier value.
     */
    public void setFirstConnectionDate() {
        preferences.edit().putLong(FIRST_CONNECTION_DATE_PREF, System.currentTimeMillis()).apply();
    }

    public boolean getFirstDriveKitVersion() {
        // Defaults to true, so a fresh install reads true until false is stored.
        return preferences.getBoolean(FIRST_DRIVEKIT_VERSION_PREF, true);
    }

    public void setFirstDriveKitVersion(boolean firstDriveKitVersion) {
        preferences.edit().putBoolean(FIRST_DRIVEKIT_VERSION_PREF, firstDriveKitVersion).apply();
    }

    public boolean getTripFinishedNotificationPref() {
        // Falls back to the build's DEFAULT_TRIP_FINISHED_NOTIFICATION when no choice has been
        // stored.
        return preferences.getBoolean(TRIP_FINISHED_NOTIFICATION_PREF,
                BuildConfig.DEFAULT_TRIP_FINISHED_NOTIFICATION);
    }
}
