package com.melnebex.drivekit.tripanalysis.service.phonecall

import android.media.AudioManager

/** Phone call state inferred from the audio mode, sample after sample, during a trip. */
class CallStateTracker(val audioManager: AudioManager?) {
    var callState: CallState = CallState.NO_CALL
    var currentEvent: CallEvent? = null
    val events: MutableList<CallEvent> = mutableListOf()
    var routeApplied: Boolean = false
    var scoRequested: Boolean = false
    // The latest sample's speed in km/h.
    var speed: Double? = null
    var wasStopped: Boolean? = null
    var stopStart: Double = 0.0
    var stoppedDuration: Double = 0.0

    fun clearCall() {
        routeApplied = false
        scoRequested = false
        wasStopped = null
        stopStart = 0.0
        stoppedDuration = 0.0
    }

    fun resetCall(date: Double) {
        currentEvent?.let {
            it.end = date
            it.stoppedDuration = stoppedDuration
            events.add(it)
        }
        currentEvent = null
        callState = CallState.NO_CALL
    }
}
