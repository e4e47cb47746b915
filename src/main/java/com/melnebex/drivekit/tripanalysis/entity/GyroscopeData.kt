package com.melnebex.drivekit.tripanalysis.entity

/** The gyroscope events received before one sample; the list is copied, as the caller reuses its own. */
class GyroscopeData(val timestamp: Long, events: List<FloatArray>) {
    val events: List<FloatArray> = events.toList()
}
