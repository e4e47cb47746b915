/*
 * Describes each notification the app posts: its channel id, the channel's display name resource,
 * a numeric notification id, and default title and text resources. Several types share a channel:
 * both trip types use "trip", and the GPS and Bluetooth warnings use "sensors". The ids run from 1
 * to 7, one per constant. Receivers and helpers pass a constant to NotificationUtils, which reads
 * these getters.
 */
package com.melnebex.model.enums;

import androidx.annotation.StringRes;

import com.melnebex.R;

public enum NotificationType {
    /**
     * Argument order: channel id, channel name resource, notification id, default title resource,
     * default text resource.
     */
    NOTIFICATION_OTHER("other", R.string.channel_other, 1,
            R.string.notification_other_title, R.string.notification_other_text),
    /**
     * Shares the trip channel with NOTIFICATION_TRIP_FINISHED; the two differ in id, 2 against 3.
     */
    NOTIFICATION_TRIP_RE_POST("trip", R.string.channel_trip, 2,
            R.string.notification_trip_re_post_title, R.string.notification_trip_re_post_text),
    NOTIFICATION_TRIP_FINISHED("trip", R.string.channel_trip, 3,
            R.string.notification_trip_finished_title, R.string.notification_trip_finished_text),
    NOTIFICATION_GPS_DISABLED("sensors", R.string.channel_sensors, 4,
            R.string.notification_gps_disabled_title, R.string.notification_gps_disabled_text),
    NOTIFICATION_BLUETOOTH_DISABLED("sensors", R.string.channel_sensors, 5,
            R.string.notification_bluetooth_disabled_title,
            R.string.notification_bluetooth_disabled_text),
    NOTIFICATION_LOGOUT("account", R.string.channel_account, 6,
            R.string.notification_logout_title, R.string.notification_logout_text),
    NOTIFICATION_LOGIN_REMINDER("account", R.string.channel_account, 7,
            R.string.notification_login_reminder_title, R.string.notification_login_reminder_text);

    private final String channelId;
    @StringRes private final int channelName;
    /**
     * Distinct for each constant.
     */
    private final int notificationId;
    @StringRes private final int defaultTitle;
    @StringRes private final int defaultText;

    NotificationType(String channelId, @StringRes int channelName, int notificationId,
                     @StringRes int defaultTitle, @StringRes int defaultText) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.notificationId = notificationId;
        this.defaultTitle = defaultTitle;
        this.defaultText = defaultText;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getChannelName() {
        return channelName;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public int getDefaultTitle() {
        return defaultTitle;
    }

    public int getDefaultText() {
        return defaultText;
    }
}
