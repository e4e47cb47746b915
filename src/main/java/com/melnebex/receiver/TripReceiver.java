/*
 * On each broadcast, posts the trip-finished notification, which opens HomeActivity, only if the
 * stored preference allows it. That preference defaults to a build config value.
 */
package com.melnebex.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnebex.model.enums.NotificationType;
import com.melnebex.utils.AppPreferencesUtils;
import com.melnebex.utils.NotificationUtils;
import com.melnebex.view.home.activity.HomeActivity;

/** Tells the user that a trip was analysed, unless the user turned that notification off. */
public class TripReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPreferencesUtils.getInstance(context).getTripFinishedNotificationPref()) {
            // With request code 0 and the same intent, each call gives back a matching
            // PendingIntent; FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, HomeActivity.class), PendingIntent.FLAG_IMMUTABLE);
            NotificationUtils.sendNotification(context, NotificationType.NOTIFICATION_TRIP_FINISHED,
                    pendingIntent, null, null, null);
        }
    }
}
