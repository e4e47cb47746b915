/*
 * Callbacks that the trip analysis code raises toward the app, covering trip points, trip start
 * and finish, saved reposts, beacons, SDK state, device configuration and crashes. In the code
 * here, TripRecorderState's default sample listener calls tripPoint, and DriveKitConfig.resetSDK
 * calls sdkStateChanged with INACTIVE.
 */
package com.melnebex.drivekit.tripanalysis

import com.melnebex.drivekit.tripanalysis.entity.PostGeneric
import com.melnebex.drivekit.tripanalysis.entity.PostGenericResponse
import com.melnebex.drivekit.tripanalysis.entity.TripPoint
import com.melnebex.drivekit.tripanalysis.model.crashdetection.DKCrashInfo
import com.melnebex.drivekit.tripanalysis.service.crashdetection.feedback.CrashFeedbackSeverity
import com.melnebex.drivekit.tripanalysis.service.crashdetection.feedback.CrashFeedbackType
import com.melnebex.drivekit.tripanalysis.service.recorder.StartMode
import com.melnebex.drivekit.tripanalysis.service.recorder.State

interface TripListener {
    fun tripPoint(tripPoint: TripPoint)
    fun tripSavedForRepost()
    fun potentialTripStart(startMode: StartMode)
    fun tripStarted(startMode: StartMode)
    fun tripFinished(postGeneric: PostGeneric, postGenericResponse: PostGenericResponse)
    fun beaconDetected()
    fun sdkStateChanged(state: State)
    fun onDeviceConfigEvent(event: DeviceConfigEvent)
    fun crashDetected(dkCrashInfo: DKCrashInfo)
    /**
     * The severity is nullable, so implementations must accept feedback that has no severity.
     */
    fun crashFeedbackSent(
        dkCrashInfo: DKCrashInfo,
        crashFeedbackType: CrashFeedbackType,
        crashFeedbackSeverity: CrashFeedbackSeverity?
    )
}
