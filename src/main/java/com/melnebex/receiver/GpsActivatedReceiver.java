/*
 * Checks the GPS provider on every broadcast: when it is enabled, the GPS-disabled notification is
 * cancelled; otherwise that notification is posted with no intent or custom text.
 */
package com.melnebex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.melnebex.model.enums.NotificationType;
import com.melnebex.utils.NotificationUtils;

/** Warns the user while GPS is turned off. */
public class GpsActivatedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        // The intent is not read; the provider state is checked fresh each time.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            NotificationUtils.cancelNotification(context, NotificationType.NOTIFICATION_GPS_DISABLED);
        } else {
            NotificationUtils.sendNotification(context, NotificationType.NOTIFICATION_GPS_DISABLED,
                    null, null, null, null);
        }
    }
}
