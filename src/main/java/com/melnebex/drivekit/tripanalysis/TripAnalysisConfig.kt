/*
 * Global trip analysis settings: the crash detection flag and the optional TripListener.
 */
package com.melnebex.drivekit.tripanalysis

object TripAnalysisConfig {
    var crashDetection: Boolean = false
    var tripListener: TripListener? = null
}
