/*
 * Tests what a start leaves behind and how preferences written by older builds are migrated. The
 * first test checks the stored build number 566, a non-zero first connection date, the app
 * registered as the SDK trip listener and context, the four notification channels, and a
 * registered GpsActivatedReceiver. startFrom wipes the preferences, writes the keys an older build
 * left, reruns onCreate and asserts that the build number becomes 566. Each migration case below
 * therefore starts from the same fresh set of keys.
 */
package com.melnebex

import android.preference.PreferenceManager
import com.melnebex.drivekit.core.DriveKit
import com.melnebex.drivekit.tripanalysis.TripAnalysisConfig
import com.melnebex.receiver.GpsActivatedReceiver
import com.melnebex.utils.AppPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(ProviderRunner::class)
class StartTest {
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(app())

    @Test
    fun freshStartMigratesAndRegistersTheApp() {
        val app = app()
        val appPreferences = AppPreferencesUtils.getInstance(app)
        assertEquals(566, appPreferences.buildNumberPref)
        assertNotEquals(0L, appPreferences.firstConnectionDate)
        assertFalse(appPreferences.firstDriveKitVersion)
        assertSame(app, TripAnalysisConfig.tripListener)
        assertSame(app, DriveKit.applicationContext)
        assertEquals(listOf("account", "other", "sensors", "trip"),
            notificationManager().notificationChannels.map { it.id }.sorted())
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is GpsActivatedReceiver })
    }

    /** Starts again over the preferences an older build left. */
    private fun startFrom(build: Int, firstConnectionDate: Long) {
        preferences.edit().clear().putInt("buildNumberPref", build).putString("emailPref", "a@b.c")
            .putLong("firstConnectionDatePref", firstConnectionDate).putBoolean("workHoursEnablePref", true)
            .putBoolean("hasClickedRateAppPref", true).commit()
        app().onCreate()
        assertEquals(566, preferences.getInt("buildNumberPref", 0))
    }

    @Test
    fun migrationRunsTheBlocksBelowTheStoredBuild() {
        // From build 400, the email is copied to userIdPref, both flags are removed, and a zero
        // first connection date is replaced.
        startFrom(400, 0L)
        assertEquals("a@b.c", preferences.getString("userIdPref", null))
        assertFalse(preferences.contains("workHoursEnablePref"))
        assertFalse(preferences.contains("hasClickedRateAppPref"))
        assertNotEquals(0L, preferences.getLong("firstConnectionDatePref", 0L))

        // From build 500, the user id step no longer runs, the work-hours flag survives and the
        // date 1234 is kept, yet the rate-app flag is still removed.
        startFrom(500, 1234L)
        assertNull(preferences.getString("userIdPref", null))
        assertTrue(preferences.contains("workHoursEnablePref"))
        assertFalse(preferences.contains("hasClickedRateAppPref"))
        assertEquals(1234L, preferences.getLong("firstConnectionDatePref", 0L))

        // From build 511, the rate-app flag survives too, so the step that removes it stops
        // somewhere between 500 and 511.
        startFrom(511, 1234L)
        assertTrue(preferences.contains("hasClickedRateAppPref"))
        assertEquals(1234L, preferences.getLong("firstConnectionDatePref", 0L))
    }
}
