/*
 * Forwards info-level messages with their tag straight to Android's Log.i.
 */
package com.melnebex.drivekit.core

import android.util.Log

object DriveKitLog {
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }
}
