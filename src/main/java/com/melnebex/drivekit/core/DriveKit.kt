/*
 * Holds the global application context, null until something sets it, as configureTripAnalysis
 * does.
 */
package com.melnebex.drivekit.core

import android.content.Context

object DriveKit {
    var applicationContext: Context? = null
}
