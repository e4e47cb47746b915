/*
 * Keeps one optional global CrashDataCollector. When constructed, the collector subscribes to the
 * gyroscope and then appends a copy of each reading's values. Its other buffers are public mutable
 * lists. clear empties all seven lists at once, as DriveKitConfig.resetSDK does.
 */
package com.melnebex.drivekit.tripanalysis.service.crashdetection

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.melnebex.drivekit.tripanalysis.entity.CrashDetectionCallState
import com.melnebex.drivekit.tripanalysis.entity.GyroscopeData
import com.melnebex.drivekit.tripanalysis.entity.TripPoint

object CrashDetectionManager {
    var dataCollector: CrashDataCollector? = null
}

/** Collects the gyroscope events and the per-sample buffers that crash detection reads. */
class CrashDataCollector(context: Context) : SensorEventListener {
    /**
     * Grows by one array per gyroscope event until clear is called.
     */
    val gyroscopeEvents = mutableListOf<FloatArray>()
    val gyroscopeBuffer = mutableListOf<GyroscopeData>()
    val timestampBuffer = mutableListOf<Long>()
    val tripPointBuffer = mutableListOf<TripPoint>()
    val screenLockedBuffer = mutableListOf<Double>()
    val callStateBuffer = mutableListOf<CrashDetectionCallState>()
    val activityValueBuffer = mutableListOf<Double>()

    init {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)?.let {
            // On a device without a gyroscope, getDefaultSensor returns null and nothing is
            // registered, so gyroscopeEvents stays empty.
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        // The framework may reuse the event's values array, so a clone is stored; without it,
        // stored entries could all show the latest reading.
        gyroscopeEvents.add(event.values.clone())
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    fun clear() {
        listOf(gyroscopeEvents, gyroscopeBuffer, timestampBuffer, tripPointBuffer, screenLockedBuffer,
            callStateBuffer, activityValueBuffer).forEach { it.clear() }
    }
}
