/*
 * Creates, deletes, posts and cancels notifications keyed by NotificationType. Each type supplies
 * a channel id, a channel name resource, a notification id, and default title and text resources.
 * createChannels registers one default-importance channel per enum constant, and deleteChannels
 * removes them. sendNotification recreates its type's channel when it is missing, so it still
 * works after deleteChannels without a new call to createChannels. Because the notification id
 * comes from the type, cancelNotification removes whatever that type last posted.
 */
package com.melnebex.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.melnebex.model.enums.NotificationType;

public final class NotificationUtils {
    private NotificationUtils() {
    }

    public static void createChannels(Context context) {
        for (NotificationType type : NotificationType.values()) {
            createChannel(context, type);
        }
    }

    public static void deleteChannels(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        for (NotificationType type : NotificationType.values()) {
            manager.deleteNotificationChannel(type.getChannelId());
        }
    }

    // Creating a channel that exists again changes nothing.
    private static void createChannel(Context context, NotificationType type) {
        context.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(type.getChannelId(),
                        context.getString(type.getChannelName()),
                        NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static void sendNotification(Context context, NotificationType type,
                                        @Nullable PendingIntent pendingIntent,
                                        @Nullable Bundle extras, @Nullable String title,
                                        @Nullable String message) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The channels may have been deleted by a logout.
        if (manager.getNotificationChannel(type.getChannelId()) == null) {
            createChannel(context, type);
        }
        // A null title or message falls back to the type's default string resource. Passing null
        // for all four optional arguments, as the login reminder worker does, therefore shows the
        // type's default title and text with no tap action.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                type.getChannelId())
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title != null ? title : context.getString(type.getDefaultTitle()))
                .setContentText(message != null ? message : context.getString(type.getDefaultText()))
                .setAutoCancel(true);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        if (extras != null) {
            builder.addExtras(extras);
        }
        // The id comes from the type, not from the caller, so posting the same type again replaces
        // its notification instead of adding a second one.
        manager.notify(type.getNotificationId(), builder.build());
    }

    /**
     * Cancels by the type's id, removing whatever notification of that type is currently shown.
     */
    public static void cancelNotification(Context context, NotificationType type) {
        context.getSystemService(NotificationManager.class).cancel(type.getNotificationId());
    }
}
