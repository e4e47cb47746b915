package com.melnebex.drivekit.tripanalysis.service.phonecall

class ScoConnectionCallback(private val tracker: CallStateTracker) {
    fun onSuccess() {
        tracker.currentEvent?.updateRoute(AudioRoute.BLUETOOTH)
    }

    // Lets a later sample of the same call request the connection again.
    fun onFailure() {
        tracker.scoRequested = false
    }
}
