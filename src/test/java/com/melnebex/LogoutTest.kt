/*
 * Tests what logout clears and starts, the notice it posts, and the one-day login reminder it
 * queues. work reads WorkInfo entries by tag synchronously, and notification looks up what the
 * shadow notification manager holds under a type's id. runReminder asserts a single reminder with
 * a one-day delay, advances the main looper by a day and waits for that work to succeed. The first
 * test calls logout(false) on a logged-in app with files, queued work and a running SDK. The
 * second checks that logout(true) posts no notice and queues no reminder, and that a reminder
 * finding a token posts nothing.
 */
package com.melnebex

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.melnebex.drivekit.tripanalysis.service.recorder.State
import com.melnebex.model.enums.NotificationType
import com.melnebex.utils.AppPreferencesUtils
import com.melnebex.utils.WorkerUtils
import com.melnebex.utils.WorkerUtils.WorkerTags.LOGIN_REMINDER
import com.melnebex.utils.WorkerUtils.WorkerTags.REPLACED_PACKAGE_TAG
import com.melnebex.view.splashscreen.activity.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(ProviderRunner::class)
// WorkManager reads the clock that Robolectric moves only where it instruments the code.
@Config(instrumentedPackages = ["androidx.work"])
class LogoutTest {
    private val workManager get() = WorkManager.getInstance(app())
    private fun work(tag: String) = workManager.getWorkInfosByTag(tag).get()
    private fun notification(type: NotificationType) = shadowOf(notificationManager()).getNotification(type.notificationId)

    /** Lets a day pass and runs the login reminder queued by the logout. */
    private fun runReminder() {
        val reminder = work(LOGIN_REMINDER).single()
        assertEquals(TimeUnit.DAYS.toMillis(1), reminder.initialDelayMillis)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1))
        assertTrue(waitUntil { workManager.getWorkInfoById(reminder.id).get()!!.state == WorkInfo.State.SUCCEEDED })
    }

    @Test
    fun logoutCleansTheAppNotifiesAndRemindsToLogIn() {
        val app = app()
        AppPreferencesUtils.getInstance(app).setTokenPref("jwt")
        // A file under routes gives logout something to delete; the test later expects the whole
        // directory gone.
        File(app.filesDir, "routes/trip.json").apply { parentFile!!.mkdirs(); writeText("{}") }
        // Work tagged REPLACED_PACKAGE_TAG with a one-day delay is still enqueued when logout
        // runs, so a CANCELLED state can only come from logout.
        workManager.enqueue(OneTimeWorkRequest.Builder(WorkerUtils.LoginReminderWorker::class.java)
            .addTag(REPLACED_PACKAGE_TAG).setInitialDelay(1, TimeUnit.DAYS).build()).result.get()
        // Marking the SDK running first means the INACTIVE check below reflects a change made by
        // logout.
        app.sdkStateChanged(State.RUNNING)

        app.logout(false)

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).all.isEmpty())
        assertFalse(File(app.filesDir, "routes").exists())
        assertEquals(State.INACTIVE, app.sdkState)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SplashScreenActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        assertTrue(waitUntil { work(REPLACED_PACKAGE_TAG).single().state == WorkInfo.State.CANCELLED })
        val logout = notification(NotificationType.NOTIFICATION_LOGOUT)
        assertEquals(SplashScreenActivity::class.java.name,
            shadowOf(logout.contentIntent).savedIntent.component!!.className)
        // Logout only queues the reminder; nothing is shown until its day has passed.
        assertNull(notification(NotificationType.NOTIFICATION_LOGIN_REMINDER))
        runReminder()
        assertNotNull(notification(NotificationType.NOTIFICATION_LOGIN_REMINDER))
    }

    @Test
    fun expiredSessionGetsNoNoticeAndTheReminderSkipsALoggedInUser() {
        app().logout(true)
        assertNull(notification(NotificationType.NOTIFICATION_LOGOUT))
        assertTrue(work(LOGIN_REMINDER).isEmpty())

        app().logout(false)
        // A token stored after logout stands for a user who has logged in again, so the reminder
        // must stay silent.
        AppPreferencesUtils.getInstance(app()).setTokenPref("jwt")
        runReminder()
        assertNull(notification(NotificationType.NOTIFICATION_LOGIN_REMINDER))
    }
}
