/*
 * Global recorder state: the listener that receives each trip sample, an optional call tracker and
 * an audio flag. The default listener repacks a sample's arguments into a TripPoint and hands it
 * to the configured TripListener. It does nothing when no TripListener is set.
 */
package com.melnebex.drivekit.tripanalysis.service.recorder

import com.melnebex.drivekit.tripanalysis.TripAnalysisConfig
import com.melnebex.drivekit.tripanalysis.entity.TripPoint
import com.melnebex.drivekit.tripanalysis.service.phonecall.CallStateTracker

interface TripSampleListener {
    fun updateDriveKitTripSample(
        date: Double, speed: Double, distance: Double, duration: Double, latitude: Double,
        longitude: Double, accuracy: Double, altitude: Double, bearing: Double
    )
}

object TripRecorderState {
    // By default each sample reaches the app's trip listener as a TripPoint.
    var tripSampleListener: TripSampleListener = object : TripSampleListener {
        override fun updateDriveKitTripSample(
            date: Double, speed: Double, distance: Double, duration: Double, latitude: Double,
            longitude: Double, accuracy: Double, altitude: Double, bearing: Double
        ) {
            // Arguments are reordered to TripPoint's order, and the date is not passed on.
            TripAnalysisConfig.tripListener?.tripPoint(
                TripPoint(latitude, longitude, speed, accuracy, altitude, distance, bearing, duration)
            )
        }
    }
    var callStateTracker: CallStateTracker? = null
    var audioRequirementsAcquired: Boolean = false
}
