/*
 * Tests how the application turns handler messages, local broadcasts, SDK callbacks and provider
 * changes into notifications, toasts and log entries. send posts a Message carrying arg1 and
 * string extras to a handler, then idles the main looper so the handler has run before any check.
 * push builds on send and returns the last intent saved in the notification's content
 * PendingIntent. notification reads what the shadow notification manager holds for a type's id, so
 * null means the type was never posted or has been cancelled. Each test drives one path and checks
 * its result through Robolectric shadows.
 */
package com.melnebex

import android.app.Notification
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.preference.PreferenceManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.melnebex.drivekit.SdkStateListener
import com.melnebex.drivekit.common.ui.analytics.DKAnalyticsEvent.TRIP_OPEN
import com.melnebex.drivekit.common.ui.analytics.DKAnalyticsEventKey.ITIN_ID
import com.melnebex.drivekit.tripanalysis.DeviceConfigEvent
import com.melnebex.drivekit.tripanalysis.TripAnalysisConfig
import com.melnebex.drivekit.tripanalysis.entity.TripPoint
import com.melnebex.drivekit.tripanalysis.service.recorder.State
import com.melnebex.model.enums.NotificationType
import com.melnebex.model.enums.NotificationType.NOTIFICATION_BLUETOOTH_DISABLED
import com.melnebex.model.enums.NotificationType.NOTIFICATION_GPS_DISABLED
import com.melnebex.model.enums.NotificationType.NOTIFICATION_TRIP_FINISHED
import com.melnebex.view.home.activity.HomeActivity
import com.melnebex.view.live.activity.TripPointListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(ProviderRunner::class)
class NotificationsTest {
    private fun notification(type: NotificationType) = shadowOf(notificationManager()).getNotification(type.notificationId)
    private fun Notification.text(key: String) = extras.getCharSequence(key).toString()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun send(handler: android.os.Handler, arg1: Int = 0, vararg data: Pair<String, String?>) {
        handler.sendMessage(Message.obtain().also { message ->
            message.arg1 = arg1
            // putString accepts a null value, so a pair such as url to null stores the key without
            // a value; push(null) relies on this.
            message.data = Bundle().apply { data.forEach { putString(it.first, it.second) } }
        })
        idle()
    }

    /** Posts a push message and returns the intent its notification opens. */
    private fun push(url: String?): Intent {
        // Every push uses arg1 0 and the same title and message; only url varies between calls.
        send(app().handlerPushNotification, 0, "title" to "Hello", "message" to "A message", "url" to url)
        val notification = notification(NotificationType.NOTIFICATION_OTHER)
        assertEquals("Hello", notification.text(Notification.EXTRA_TITLE))
        assertEquals("A message", notification.text(Notification.EXTRA_TEXT))
        // The last saved intent is the one the user lands on when a PendingIntent holds more than
        // one.
        return shadowOf(notification.contentIntent).savedIntents.last()
    }

    @Test
    fun pushMessageOpensItsUrlOrHome() {
        val view = push("https://example.org/news")
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://example.org/news"), view.data)
        // Without a url, the content intent opens HomeActivity instead of a view intent.
        assertEquals(HomeActivity::class.java.name, push(null).component!!.className)
    }

    @Test
    fun messageShowsAToastOnlyForArg1WithText() {
        // arg1 0 with text and arg1 1 with empty text must both show nothing, so only the third
        // send may produce a toast.
        send(app().handlerMessage, 0, "message" to "ignored")
        send(app().handlerMessage, 1, "message" to "")
        assertEquals(0, ShadowToast.shownToastCount())
        send(app().handlerMessage, 1, "message" to "Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tripSavedForRepostUsesTheDefaultTexts() {
        // The expected texts are the re-post resource strings, the same values NotificationUtils
        // falls back to for a null title and message.
        app().tripSavedForRepost()
        val notification = notification(NotificationType.NOTIFICATION_TRIP_RE_POST)
        assertEquals(app().getString(R.string.notification_trip_re_post_title), notification.text(Notification.EXTRA_TITLE))
        assertEquals(app().getString(R.string.notification_trip_re_post_text), notification.text(Notification.EXTRA_TEXT))
    }

    @Test
    fun screensAndOpenedTripsAreTracked() {
        app().trackScreen("Home", "HomeActivity")
        // The event is read back from the log under the FirebaseAnalytics tag; single() also
        // proves trackScreen wrote exactly one entry.
        val event = ShadowLog.getLogsForTag("FirebaseAnalytics").single().msg
        assertTrue(event, event.startsWith("screen_view ") && "screen_name=Home" in event
                && "screen_class=HomeActivity" in event)
        // A null map and an integer itinerary id both leave the crash log empty; only the string
        // id "abc" is logged, as last_itinId=abc.
        app().trackEvent(TRIP_OPEN, null)
        app().trackEvent(TRIP_OPEN, mapOf(ITIN_ID to 42))
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty())
        app().trackEvent(TRIP_OPEN, mapOf(ITIN_ID to "abc"))
        assertEquals("last_itinId=abc", ShadowLog.getLogsForTag("FirebaseCrashlytics").single().msg)
    }

    @Test
    fun sdkListenerForwardsPointsAndStates() {
        val sdkListener = TripAnalysisConfig.tripListener!!
        val point = TripPoint(48.0, 2.0, 36.0, 5.0, 30.0, 100.0, 90.0, 10.0)
        // A point sent before any listener is set must be dropped without error; only the point
        // sent after the listener is set reaches the list.
        sdkListener.tripPoint(point)
        val points = mutableListOf<TripPoint>()
        app().tripPointListener = TripPointListener { points.add(it) }
        sdkListener.tripPoint(point)
        assertEquals(listOf(point), points)

        val states = mutableListOf<State>()
        app().sdkStateListener = object : SdkStateListener {
            override fun onSdkStateChanged(state: State) {
                states.add(state)
            }
        }
        // One state change must both update app().sdkState and reach the registered
        // SdkStateListener.
        sdkListener.sdkStateChanged(State.RUNNING)
        assertEquals(State.RUNNING, app().sdkState)
        assertEquals(listOf(State.RUNNING), states)
    }

    @Test
    fun tripAnalysedNotifiesUnlessTurnedOff() {
        val analysed = Intent("com.melnebex.sdk.TRIP_ANALYSED")
        val preferences = PreferenceManager.getDefaultSharedPreferences(app())
        // An explicit false turns trip-finished notifications off; removing the key restores the
        // default, under which the second broadcast notifies.
        preferences.edit().putBoolean("tripFinishedNotificationPref", false).commit()
        LocalBroadcastManager.getInstance(app()).sendBroadcast(analysed)
        // idle lets the receiver of the local broadcast run before the check.
        idle()
        assertNull(notification(NOTIFICATION_TRIP_FINISHED))
        preferences.edit().remove("tripFinishedNotificationPref").commit()
        LocalBroadcastManager.getInstance(app()).sendBroadcast(analysed)
        idle()
        val opened = shadowOf(notification(NOTIFICATION_TRIP_FINISHED).contentIntent).savedIntent
        assertEquals(HomeActivity::class.java.name, opened.component!!.className)
    }

    @Test
    fun gpsOrBluetoothOffNotifiesAndOnCancels() {
        val locationManager = shadowOf(app().getSystemService(LocationManager::class.java))
        // idle runs what the provider change posted on the main looper. Turning GPS off posts the
        // notification, and turning it back on cancels it.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        idle()
        assertNotNull(notification(NOTIFICATION_GPS_DISABLED))
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        idle()
        assertNull(notification(NOTIFICATION_GPS_DISABLED))

        // Bluetooth changes arrive directly through the SDK listener with no idle in between, so
        // posting and cancelling must happen within the call.
        TripAnalysisConfig.tripListener!!.onDeviceConfigEvent(DeviceConfigEvent.BluetoothSensorStateChanged(false))
        assertNotNull(notification(NOTIFICATION_BLUETOOTH_DISABLED))
        TripAnalysisConfig.tripListener!!.onDeviceConfigEvent(DeviceConfigEvent.BluetoothSensorStateChanged(true))
        assertNull(notification(NOTIFICATION_BLUETOOTH_DISABLED))
    }
}
