package com.melnebex.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.melnebex.model.enums.NotificationType
import com.melnebex.view.splashscreen.activity.SplashScreenActivity

/** Tells the user that they were logged out; the notification opens the login flow. */
fun notifyUserLogout(context: Context) {
    val pendingIntent = PendingIntent.getActivity(
        context, 0, Intent(context, SplashScreenActivity::class.java), PendingIntent.FLAG_IMMUTABLE
    )
    NotificationUtils.sendNotification(context, NotificationType.NOTIFICATION_LOGOUT, pendingIntent, null, null, null)
}
