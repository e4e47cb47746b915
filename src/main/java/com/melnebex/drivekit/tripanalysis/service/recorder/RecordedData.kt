/*
 * Builds one trip's recording from location fixes: each addSample call turns a fix into relative
 * time in seconds, speed in km/h and position values, and appends one entry to each of the
 * thirteen parallel lists. From the two most recent samples it adds to the running distance and
 * duration. It then reports the sample to the trip sample listener and, when crash detection is
 * on, pushes a snapshot into the crash data collector. The same call advances a phone call state
 * machine from the audio mode, records the call's audio route and stopped time, and refreshes
 * callEvents. copy() returns a snapshot whose lists can change independently of this object.
 */
package com.melnebex.drivekit.tripanalysis.service.recorder

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.location.Location
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.melnebex.drivekit.core.DriveKit
import com.melnebex.drivekit.tripanalysis.TripAnalysisConfig
import com.melnebex.drivekit.tripanalysis.entity.Beacon
import com.melnebex.drivekit.tripanalysis.entity.CrashDetectionCallState
import com.melnebex.drivekit.tripanalysis.entity.GyroscopeData
import com.melnebex.drivekit.tripanalysis.entity.TripPoint
import com.melnebex.drivekit.tripanalysis.service.crashdetection.CrashDetectionManager
import com.melnebex.drivekit.tripanalysis.service.phonecall.AudioRoute
import com.melnebex.drivekit.tripanalysis.service.phonecall.BluetoothScoConnector
import com.melnebex.drivekit.tripanalysis.service.phonecall.CallDirection
import com.melnebex.drivekit.tripanalysis.service.phonecall.CallEvent
import com.melnebex.drivekit.tripanalysis.service.phonecall.CallState
import com.melnebex.drivekit.tripanalysis.service.phonecall.ScoConnectionCallback
import java.util.Date

/**
 * Values in date are seconds since startDate, and -1.0 in startDate means no sample has been added
 * yet. distance is in metres and duration is in seconds.
 */
internal data class RecordedData(
    val date: MutableList<Double> = mutableListOf(),
    val speed: MutableList<Double> = mutableListOf(),
    val longitude: MutableList<Double> = mutableListOf(),
    val latitude: MutableList<Double> = mutableListOf(),
    val altitude: MutableList<Double> = mutableListOf(),
    val accuracy: MutableList<Double> = mutableListOf(),
    val bearing: MutableList<Double> = mutableListOf(),
    val screenLocked: MutableList<Double> = mutableListOf(),
    val activityValue: MutableList<Double> = mutableListOf(),
    val roll: MutableList<Short> = mutableListOf(),
    val pitch: MutableList<Short> = mutableListOf(),
    val yaw: MutableList<Short> = mutableListOf(),
    val gyroscopeNormVar: MutableList<Short> = mutableListOf(),
    var startDate: Double = -1.0,
    var distance: Double = 0.0,
    var duration: Double = 0.0)
{
    /**
     * Absolute time of the latest fix. It is private and is not a constructor property, so copy()
     * sets it by hand and locationDate() reads it.
     */
    private var locationDate: Date? = null
    var beacon: Beacon? = null
    /**
     * Stays null until a sample is handled while a call state tracker exists. After that it holds
     * the tracker's finished events, followed by the current event if there is one.
     */
    var callEvents: MutableList<CallEvent>? = null

    /**
     * Every list grows by exactly one value per call. Distance therefore assumes the previous
     * entry in date is the prior fix.
     */
    fun addSample(location: Location,
                  screenLocked: Double,
                  activityValue: Double,
                  roll: Short,
                  pitch: Short,
                  yaw: Short,
                  gyroscopeNormVar: Short,
                  shouldRegisterCrashData: Boolean) {

        // Kept on every call, so locationDate() always reports the most recent fix.
        locationDate = Date(location.time)

        // Only the first sample sets the origin, converted from milliseconds to seconds. For
        // example, a fix time of 5000 ms gives a startDate of 5.0.
        if (startDate < 0) {
            startDate = location.time / 1000.0
        }

        // Time is relative to the first sample, so the first entry is 0.0. With startDate 5.0, a
        // later fix at 7000 ms gives 2.0.
        val newDate = location.time / 1000.0 - startDate
        // Converts metres per second to km/h, so 10 m/s gives 36.0.
        val newSpeed: Double = location.speed * 3600.0 / 1000.0
        val newLongitude: Double = location.longitude
        val newLatitude: Double = location.latitude
        val newAltitude: Double = location.altitude
        val newAccuracy: Double = location.accuracy.toDouble()
        val newBearing: Double = location.bearing.toDouble()

        date.add(newDate)
        speed.add(newSpeed)
        longitude.add(newLongitude)
        latitude.add(newLatitude)
        altitude.add(newAltitude)
        accuracy.add(newAccuracy)
        bearing.add(newBearing)
        this.screenLocked.add(screenLocked)
        this.activityValue.add(activityValue)
        this.roll.add(roll)
        this.pitch.add(pitch)
        this.yaw.add(yaw)
        this.gyroscopeNormVar.add(gyroscopeNormVar)

        // Distance grows from the second sample on, over the interval between the last two
        // samples.
        if (speed.size > 1) {
            // Averages the last two speeds in km/h and divides by 3.6 to get metres per second.
            // For example, 36 and 54 km/h average to 45 km/h, which is 12.5 m/s.
            val distanceAddition: Double =
                ((speed[speed.size - 1] + speed[speed.size - 2]) / 2.0) / 3.6
            // With relative times of 0.0 and 2.0, the step is 2.0 s, and the example above adds
            // 12.5 × 2.0 = 25 m to distance.
            val timeDifference =
                date[date.size - 1] - date[date.size - 2]

            distance += distanceAddition * timeDifference
        }

        // Span between the first and the last value in date, recomputed on every call rather than
        // accumulated.
        duration = date.last() - date.first()

        // The listener gets this sample's own values plus the cumulative distance and duration
        // computed just above.
        TripRecorderState.tripSampleListener.updateDriveKitTripSample(
            newDate,
            newSpeed,
            distance,
            duration,
            newLatitude,
            newLongitude,
            newAccuracy,
            newAltitude,
            newBearing
        )
        // Crash data is collected only when crash detection is enabled in the config and the
        // caller asks for this sample to be registered.
        if (TripAnalysisConfig.crashDetection && shouldRegisterCrashData) {
            val tripPoint = TripPoint(
                newLatitude,
                newLongitude,
                newSpeed,
                newAccuracy,
                newAltitude,
                distance,
                newBearing,
                duration
            )
            // If there is no tracker, the sample is tagged as not calling and has no route.
            val callTracker = TripRecorderState.callStateTracker
            val isCalling: Boolean
            val route: String?
            if (callTracker != null) {
                // Ringing counts as calling for crash data, in the same way as a call in progress.
                isCalling = callTracker.callState == CallState.IN_PROGRESS
                        || callTracker.callState == CallState.RINGING
                // The route is the current event's route as text, or null when there is no current
                // event.
                route = callTracker.currentEvent?.route?.toString()
            } else {
                isCalling = false
                route = null
            }
            val callDetectionState = if (isCalling) {
                CrashDetectionCallState.CALLING(route)
            } else {
                CrashDetectionCallState.NO_CALL
            }
            // When a collector exists, each of its buffers gets one entry per sample, and all
            // entries from one sample share the same timestamp. Gyroscope events gathered since
            // the previous sample are wrapped together with that timestamp.
            CrashDetectionManager.dataCollector?.let { collector ->
                val timestamp = System.currentTimeMillis()
                val gyroscopeData = GyroscopeData(timestamp, collector.gyroscopeEvents)
                collector.gyroscopeEvents.clear()
                collector.gyroscopeBuffer.add(gyroscopeData)
                collector.timestampBuffer.add(timestamp)
                collector.tripPointBuffer.add(tripPoint)
                collector.screenLockedBuffer.add(screenLocked)
                collector.callStateBuffer.add(callDetectionState)
                collector.activityValueBuffer.add(activityValue)
            }
        }

        // Track the phone call state from the audio mode
        TripRecorderState.callStateTracker?.let { stateTracker ->
            // The stopped-time bookkeeping below reads this sample's speed in km/h.
            stateTracker.speed = newSpeed
            // Without an audio manager, the state machine and stopped-time handling are skipped,
            // but callEvents is still refreshed below.
            stateTracker.audioManager?.apply {
                // Transitions are checked once per location sample, so a change of audio mode is
                // noticed only at the next fix, stamped with that fix's relative time.
                when (stateTracker.callState) {
                    CallState.NO_CALL -> {
                        val audioMode = this.mode
                        // The ringtone mode starts an incoming call event. The event's time is
                        // this sample's relative time, after the tracker's previous call is
                        // cleared.
                        if (audioMode == AudioManager.MODE_RINGTONE) {
                            // Ringing phone
                            stateTracker.clearCall()
                            stateTracker.currentEvent = CallEvent(newDate, CallDirection.INCOMING)
                            stateTracker.callState = CallState.RINGING

                        } else if (audioMode == AudioManager.MODE_IN_CALL
                            || audioMode == AudioManager.MODE_IN_COMMUNICATION
                            || audioMode == AudioManager.MODE_CALL_SCREENING
                        ) {
                            // In call or screening
                            stateTracker.clearCall()
                            // A call-like mode that was never seen ringing opens the event with an
                            // unknown direction and goes straight to IN_PROGRESS.
                            stateTracker.currentEvent = CallEvent(newDate, CallDirection.UNKNOWN)
                            stateTracker.callState = CallState.IN_PROGRESS
                        }
                    }
                    CallState.RINGING -> {
                        val audioMode = this.mode
                        // While the ringtone mode lasts, the state stays RINGING. A call-like mode
                        // keeps the same incoming event and moves to IN_PROGRESS.
                        if (audioMode != AudioManager.MODE_RINGTONE) {
                            if (audioMode == AudioManager.MODE_IN_CALL
                                || audioMode == AudioManager.MODE_IN_COMMUNICATION
                                || audioMode == AudioManager.MODE_CALL_SCREENING
                            ) {
                                // Got in call or screening
                                stateTracker.callState = CallState.IN_PROGRESS
                            } else {
                                // Call lost without being actually called
                                stateTracker.currentEvent = null
                                // Any other mode ends the ringing without a call. currentEvent is
                                // set to null before resetCall runs.
                                stateTracker.resetCall(newDate)
                            }
                        }
                    }
                    CallState.IN_PROGRESS -> {
                        val audioMode = this.mode
                        // The ringtone mode still counts as an ongoing call here. Only a mode
                        // outside these four ends the call through resetCall.
                        if (audioMode == AudioManager.MODE_RINGTONE
                            || audioMode == AudioManager.MODE_IN_CALL
                            || audioMode == AudioManager.MODE_IN_COMMUNICATION
                            || audioMode == AudioManager.MODE_CALL_SCREENING
                        ) {
                            // The route is resolved at most once per call: routeApplied is set at
                            // the end of this block. It is attempted only after the audio
                            // requirements are flagged as acquired and while a current event
                            // exists.
                            if (!stateTracker.routeApplied && TripRecorderState.audioRequirementsAcquired) {
                                stateTracker.currentEvent?.let { currentEvent ->
                                    var outputDevices = mutableListOf<AudioDeviceInfo>()
                                    // outputDevices ends up holding only external outputs, while
                                    // inputDeviceList keeps every input device, built-in ones
                                    // included.
                                    outputDevices.addAll(this.getDevices(AudioManager.GET_DEVICES_OUTPUTS))
                                    val inputDeviceList = this.getDevices(AudioManager.GET_DEVICES_INPUTS).toList()
                                    val outputDevicesNotMappable = mutableListOf<AudioDeviceInfo>()
                                    // Built-in speaker, earpiece and telephony outputs, plus the
                                    // safe speaker on API 30 and above, are treated as not
                                    // mappable to an external route.
                                    outputDevicesNotMappable.addAll(outputDevices
                                        .filter {
                                            it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                                                    || it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
                                                    || it.type == AudioDeviceInfo.TYPE_TELEPHONY
                                                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                                    && it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE)
                                        })
                                    outputDevices = outputDevices.filter {
                                        !outputDevicesNotMappable.contains(it)
                                    }.toMutableList()

                                    var outputType: String? = "UNKNOWN_TYPE"
                                    var outputName: String? = null

                                    if (outputDevices.isNotEmpty()) {
                                        // Bluetooth SCO or A2DP outputs take priority. The first
                                        // such device in the list is chosen.
                                        var first: AudioDeviceInfo? =
                                            outputDevices.firstOrNull { info -> info.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || info.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }
                                        if (first == null) {
                                            // Without Bluetooth, the first wired headphone or
                                            // headset sets the HEADPHONE route. Other external
                                            // types leave the route unchanged and the output type
                                            // at "UNKNOWN_TYPE".
                                            for (audioDeviceInfo in outputDevices) {
                                                if (audioDeviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || audioDeviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                                                    outputType = audioDeviceInfo.type.toString()
                                                    outputName = audioDeviceInfo.productName.toString()
                                                    currentEvent.updateRoute(AudioRoute.HEADPHONE)
                                                    break
                                                }
                                            }
                                        } else {
                                            // Request the Bluetooth SCO connection if not already requested
                                            if (!stateTracker.scoRequested) {
                                                // On API 31 and above, an app targeting API 30 or
                                                // lower needs the legacy BLUETOOTH permission. Any
                                                // other app needs both BLUETOOTH_SCAN and
                                                // BLUETOOTH_CONNECT. Below API 31 the check passes.
                                                val hasBluetoothPermissions =
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                                        if (DriveKit.applicationContext!!.applicationInfo.targetSdkVersion <= Build.VERSION_CODES.R
                                                            && DriveKit.applicationContext!!.checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                                                        ) {
                                                            false
                                                        } else {
                                                            ContextCompat.checkSelfPermission(
                                                                DriveKit.applicationContext!!,
                                                                Manifest.permission.BLUETOOTH_SCAN
                                                            ) == PackageManager.PERMISSION_GRANTED
                                                                    && ContextCompat.checkSelfPermission(
                                                                DriveKit.applicationContext!!,
                                                                Manifest.permission.BLUETOOTH_CONNECT
                                                            ) == PackageManager.PERMISSION_GRANTED
                                                        }
                                                    } else {
                                                        true
                                                    }

                                                if (hasBluetoothPermissions) {
                                                    // Set before the attempt, so later samples skip this
                                                    // block while the flag stays true, whatever the
                                                    // outcome of the attempt.
                                                    stateTracker.scoRequested = true
                                                    // Only bonded devices from the default adapter are
                                                    // handed to the connector.
                                                    val allDevices =
                                                        BluetoothAdapter.getDefaultAdapter().bondedDevices
                                                            .toList()
                                                    val bluetoothScoConnector = BluetoothScoConnector(
                                                        allDevices,
                                                        ScoConnectionCallback(stateTracker)
                                                    )
                                                    // When the connector's deviceArray is empty, the
                                                    // failure callback is invoked directly instead of
                                                    // trying to connect.
                                                    if (bluetoothScoConnector.deviceArray.isNotEmpty()) {
                                                        bluetoothScoConnector.connectDevice(2)
                                                    } else {
                                                        bluetoothScoConnector.callback.onFailure()
                                                    }
                                                }
                                            }
                                            // The chosen Bluetooth device is recorded as the
                                            // output whether or not an SCO request was made, or
                                            // allowed, on this sample.
                                            outputType = first.type.toString()
                                            outputName = first.productName.toString()
                                        }

                                        // If no route was assigned, every external output type is
                                        // joined with "|", for example types 7 and 8 give "7|8",
                                        // and so are their product names.
                                        // This replaces the single-device values set above.
                                        if (currentEvent.route == AudioRoute.UNKNOWN && outputDevices.isNotEmpty()) {
                                            var outputTypes = ""
                                            var outputNames = ""
                                            for (audioDeviceInfo in outputDevices) {
                                                outputTypes += audioDeviceInfo.type.toString() + "|"
                                                outputNames += audioDeviceInfo.productName.toString() + "|"
                                            }
                                            outputType = outputTypes.removeSuffix("|")
                                            outputName = outputNames.removeSuffix("|")
                                        }
                                    } else {
                                        // With no external output, the route depends on the
                                        // speakerphone flag. The output type is the built-in
                                        // speaker type, and outputName stays null.
                                        val speaker =
                                            if (this.isSpeakerphoneOn) AudioRoute.LOUDSPEAKER else AudioRoute.SPEAKER
                                        currentEvent.updateRoute(speaker)
                                        outputType = AudioDeviceInfo.TYPE_BUILTIN_SPEAKER.toString()
                                    }

                                    currentEvent.apply {
                                        // Input types are joined with "|", for example "15|18".
                                        // "UNKNOWN_TYPE" is kept only when there are no input
                                        // devices at all.
                                        var inputDevicesStr = "UNKNOWN_TYPE"
                                        if (inputDeviceList.isNotEmpty()) {
                                            inputDevicesStr = ""
                                            for (audioDeviceInfo in inputDeviceList) {
                                                inputDevicesStr += audioDeviceInfo.type.toString() + "|"
                                            }
                                            inputDevicesStr = inputDevicesStr.removeSuffix("|")
                                        }
                                        this.inputDevices = inputDevicesStr
                                        this.outputType = outputType
                                        this.outputName = outputName
                                        // Marked only here, inside the current event block, so a
                                        // call without a current event keeps retrying on later
                                        // samples.
                                        stateTracker.routeApplied = true
                                    }
                                }
                            }

                        } else {
                            stateTracker.resetCall(newDate)
                        }
                    }
                }

                // Handle stopped time of current call & current stopped/did_stop state
                if (stateTracker.callState != CallState.NO_CALL) {
                    stateTracker.speed?.let { speed ->
                        val stopped =
                            speed.toFloat() <= 2.0
                        val wasStopped = stateTracker.wasStopped
                        // On the first evaluation, only the start of a stop is noted. Nothing is
                        // added to stoppedDuration yet.
                        if (wasStopped == null) {
                            if (stopped) {
                                stateTracker.stopStart = newDate
                            }
                            stateTracker.wasStopped = stopped
                        } else {
                            // Only a change between moving and stopped acts. Entering a stop
                            // stores its start, and leaving one adds the elapsed time, so
                            // stopStart 100.0 and newDate 130.0 add 30.0 s.
                            if (wasStopped != stopped) {
                                if (stopped) {
                                    stateTracker.stopStart = newDate
                                } else {
                                    stateTracker.stoppedDuration += newDate - stateTracker.stopStart
                                }
                                stateTracker.wasStopped = stopped
                            }
                        }
                    }
                }
            }
            // Update call events to include latest call event
            val eventList = stateTracker.events.toMutableList()
            // The current event is included in the list, so an ongoing call shows up before it is
            // finished.
            stateTracker.currentEvent?.let {
                eventList.add(it)
            }
            callEvents = eventList
        }
    }

    /**
     * Returns a deep copy of the object
     */
    fun copy(): RecordedData {
        // The generated data-class copy is given fresh lists. startDate, distance and duration are
        // carried over by value. beacon is not a constructor property, so it is set below.
        val newRecordData = copy(
            date = date.toMutableList(),
            speed = speed.toMutableList(),
            longitude = longitude.toMutableList(),
            latitude = latitude.toMutableList(),
            altitude = altitude.toMutableList(),
            accuracy = accuracy.toMutableList(),
            bearing = bearing.toMutableList(),
            screenLocked = screenLocked.toMutableList(),
            activityValue = activityValue.toMutableList(),
            roll = roll.toMutableList(),
            pitch = pitch.toMutableList(),
            yaw = yaw.toMutableList(),
            gyroscopeNormVar = gyroscopeNormVar.toMutableList()
        )
        // locationDate is not a constructor property, so it is set here by hand.
        newRecordData.locationDate = locationDate
        newRecordData.beacon = beacon
        // The list itself is new, but the CallEvent objects in it are the same instances as in
        // this object.
        newRecordData.callEvents = callEvents?.toMutableList()
        return newRecordData
    }

    /**
     * Read-only access to the private absolute time of the latest fix. It is null until the first
     * sample is added.
     */
    fun locationDate(): Date? {
        return locationDate
    }
}
