/*
 * launch resolves the package's launch intent, loads the activity class named by its component and
 * drives it through setup. It then prints the application class, the build id and version, the
 * launcher activity, the SDK state, the trip listener's class, and every notification channel with
 * its name. It asserts nothing, failing only if a launch intent or component is absent or startup
 * throws.
 */
package com.melnebex

import android.app.Activity
import com.melnebex.drivekit.tripanalysis.TripAnalysisConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Starts the app under Robolectric, its host here, and opens the launcher activity (`mvn -q test -Dtest=AppLauncher`). */
@RunWith(ProviderRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        val app = app()
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(
            Class.forName(launchIntent.component!!.className).asSubclass(Activity::class.java), launchIntent
        )
            .setup().get()
        println("Started ${app.javaClass.name} (${BuildConfig.APPLICATION_ID} ${BuildConfig.VERSION_NAME})")
        println("Launcher activity: ${activity.javaClass.name}")
        println("SDK state: ${app.sdkState}; trip listener: ${TripAnalysisConfig.tripListener?.javaClass?.name}")
        println("Notification channels: " + notificationManager().notificationChannels.joinToString { "${it.id} (${it.name})" })
    }
}
