/*
 * Tests RecordedData's per-sample recording together with the call tracking and crash buffers it
 * feeds. sample builds a Location at 48, 2 whose time is 1,000,000 ms plus the given seconds and
 * adds it. sampleIn first sets the AudioManager mode, which the tracker reads on each sample.
 * track installs a new CallStateTracker in TripRecorderState, and resetSdk clears it and the other
 * shared SDK settings after each test. callWith sets output devices and speakerphone, then takes
 * two in-call samples so that the tracker has applied a route.
 */
package com.melnebex.drivekit.tripanalysis.service.recorder

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.location.Location
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import com.melnebex.ProviderRunner
import com.melnebex.app
import com.melnebex.drivekit.tripanalysis.TripAnalysisConfig
import com.melnebex.drivekit.tripanalysis.entity.Beacon
import com.melnebex.drivekit.tripanalysis.entity.CrashDetectionCallState
import com.melnebex.drivekit.tripanalysis.entity.TripPoint
import com.melnebex.drivekit.tripanalysis.service.crashdetection.CrashDataCollector
import com.melnebex.drivekit.tripanalysis.service.crashdetection.CrashDetectionManager
import com.melnebex.drivekit.tripanalysis.service.phonecall.AudioRoute
import com.melnebex.drivekit.tripanalysis.service.phonecall.CallDirection
import com.melnebex.drivekit.tripanalysis.service.phonecall.CallEvent
import com.melnebex.drivekit.tripanalysis.service.phonecall.CallState
import com.melnebex.drivekit.tripanalysis.service.phonecall.CallStateTracker
import com.melnebex.view.live.activity.TripPointListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.Date

@RunWith(ProviderRunner::class)
class RecordedDataTest {
    private val audioManager get() = app().getSystemService(AudioManager::class.java)!!
    /**
     * JUnit creates a new test instance for each test, so every test starts with an empty
     * RecordedData.
     */
    private val data = RecordedData()

    private fun sample(seconds: Double, metresPerSecond: Float = 10f, crashData: Boolean = false) {
        val location = Location("gps").apply {
            // Example: seconds 2.0 gives 1,002,000 ms. The date list holds seconds since the first
            // sample, so two samples read 0.0 and 2.0.
            time = 1_000_000L + (seconds * 1000).toLong()
            speed = metresPerSecond
            latitude = 48.0
            longitude = 2.0
        }
        data.addSample(location, 1.0, 2.0, 3, 4, 5, 6, crashData)
    }

    private fun sampleIn(mode: Int, seconds: Double, metresPerSecond: Float = 10f) {
        audioManager.mode = mode
        sample(seconds, metresPerSecond)
    }

    private fun track() = CallStateTracker(audioManager).also { TripRecorderState.callStateTracker = it }

    private fun device(type: Int) = AudioDeviceInfoBuilder.newBuilder().setType(type).build()

    @After
    fun resetSdk() {
        TripRecorderState.callStateTracker = null
        TripRecorderState.audioRequirementsAcquired = false
        TripAnalysisConfig.crashDetection = false
        CrashDetectionManager.dataCollector = null
    }

    @Test
    fun samplesGrowInStepAndReachTheApp() {
        val points = mutableListOf<TripPoint>()
        app().tripPointListener = TripPointListener { points.add(it) }
        sample(0.0, 10f)
        sample(2.0, 15f)
        assertEquals(listOf(0.0, 2.0), data.date)
        // Speeds are stored in km/h, the m/s value times 3.6: 10 m/s becomes 36.0 and 15 m/s
        // becomes 54.0.
        assertEquals(listOf(36.0, 54.0), data.speed)
        // 25 m comes from the mean speed over the step, (10 + 15) / 2 × 2 s; both samples share a
        // position, so the distance comes from speed, not from coordinates.
        assertEquals(25.0, data.distance, 1e-9)
        assertEquals(2.0, data.duration, 0.0)
        assertTrue(listOf(data.latitude, data.longitude, data.altitude, data.accuracy, data.bearing, data.screenLocked,
            data.activityValue, data.roll, data.pitch, data.yaw, data.gyroscopeNormVar).all { it.size == 2 })
        assertEquals(listOf(0.0, data.distance), points.map { it.distance })
        // The point passed on for the second sample carries its coordinates, 54.0 km/h, the
        // running distance and 2.0 s.
        assertEquals(TripPoint(48.0, 2.0, 54.0, 0.0, 0.0, data.distance, 0.0, 2.0), points.last())
    }

    @Test
    fun crashBuffersAreFilledOnlyWhenOnAndAskedFor() {
        val collector = CrashDataCollector(app())
        CrashDetectionManager.dataCollector = collector
        // The first sample asks for crash data while detection is off, and the second has
        // detection on but does not ask; neither may fill a buffer.
        sample(0.0, crashData = true)
        TripAnalysisConfig.crashDetection = true
        sample(1.0)
        assertTrue(collector.tripPointBuffer.isEmpty())

        // One pending gyroscope reading and a ringing incoming call set up the state that the next
        // crash-data sample must capture.
        collector.gyroscopeEvents.add(floatArrayOf(1f, 2f, 3f))
        track().apply { callState = CallState.RINGING; currentEvent = CallEvent(1.0, CallDirection.INCOMING) }
        audioManager.mode = AudioManager.MODE_RINGTONE
        sample(2.0, crashData = true)
        assertTrue(listOf(collector.gyroscopeBuffer, collector.timestampBuffer, collector.tripPointBuffer,
            collector.screenLockedBuffer, collector.callStateBuffer, collector.activityValueBuffer).all { it.size == 1 })
        assertTrue(collector.gyroscopeEvents.isEmpty())
        assertEquals(3f, collector.gyroscopeBuffer.single().events.single()[2])
        // A ringing call is buffered as CALLING("UNKNOWN") even though its event records INCOMING.
        assertEquals(CrashDetectionCallState.CALLING("UNKNOWN"), collector.callStateBuffer.single())
    }

    @Test
    fun callStatesFollowTheAudioMode() {
        val tracker = track()
        // Ringtone, then in-call, then normal yields one incoming call that ends at 5.0 s, the
        // sample where the mode returned to normal.
        sampleIn(AudioManager.MODE_RINGTONE, 0.0)
        sampleIn(AudioManager.MODE_IN_CALL, 1.0)
        sampleIn(AudioManager.MODE_NORMAL, 5.0)
        val incoming = tracker.events.single()
        assertEquals(CallDirection.INCOMING, incoming.direction)
        assertEquals(5.0, incoming.end!!, 0.0)

        // Going straight to in-communication, with no ringing, starts a call already in progress
        // with an unknown direction.
        sampleIn(AudioManager.MODE_IN_COMMUNICATION, 6.0)
        assertEquals(CallState.IN_PROGRESS, tracker.callState)
        assertEquals(CallDirection.UNKNOWN, tracker.currentEvent!!.direction)
        sampleIn(AudioManager.MODE_NORMAL, 7.0)
        // A ring at 8 s that ends without a call adds no event, so the two events are the incoming
        // call and the one from 6 s to 7 s.
        sampleIn(AudioManager.MODE_RINGTONE, 8.0)
        sampleIn(AudioManager.MODE_NORMAL, 9.0)
        assertEquals(2, tracker.events.size)
        assertEquals(CallState.NO_CALL, tracker.callState)
        assertEquals(tracker.events, data.callEvents)
    }

    @Test
    fun stoppedTimeCountsDuringACall() {
        val tracker = track()
        sampleIn(AudioManager.MODE_IN_CALL, 0.0, 10f)
        // Speed 0 at 100 s followed by 10 m/s at 130 s counts the 30 s between them as stopped,
        // while the moving span from 0 s to 100 s adds nothing.
        sampleIn(AudioManager.MODE_IN_CALL, 100.0, 0f)
        sampleIn(AudioManager.MODE_IN_CALL, 130.0, 10f)
        sampleIn(AudioManager.MODE_NORMAL, 140.0)
        assertEquals(30.0, tracker.events.single().stoppedDuration, 0.0)
    }

    /** Starts a call with these outputs and returns its event, its route resolved. */
    private fun callWith(vararg outputs: AudioDeviceInfo, speakerphone: Boolean = false): CallEvent {
        // Outputs and speakerphone are set before the tracker is created, so the route is resolved
        // from this state.
        shadowOf(audioManager).setOutputDevices(outputs.toList())
        audioManager.isSpeakerphoneOn = speakerphone
        val tracker = track()
        // data.date.size gives each sample a later time than the previous one across repeated
        // callWith calls: 0 and 1, then 2 and 3, and so on.
        sampleIn(AudioManager.MODE_IN_CALL, data.date.size.toDouble())
        sampleIn(AudioManager.MODE_IN_CALL, data.date.size.toDouble())
        assertTrue(tracker.routeApplied)
        return tracker.currentEvent!!
    }

    @Test
    fun callRouteIsResolvedFromTheAudioDevices() {
        // The input devices set next stay in place for every callWith below; resetSdk clears the
        // acquired flag after the test.
        TripRecorderState.audioRequirementsAcquired = true
        shadowOf(audioManager).setInputDevices(listOf(device(AudioDeviceInfo.TYPE_WIRED_HEADSET), device(AudioDeviceInfo.TYPE_USB_HEADSET)))
        callWith(device(AudioDeviceInfo.TYPE_WIRED_HEADSET), device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)).apply {
            assertEquals(AudioRoute.HEADPHONE, route)
            // The codes are AudioDeviceInfo type numbers joined with |: 3 is a wired headset, 22 a
            // USB headset and 9 HDMI. The built-in speaker is left out, so only the headset
            // appears here.
            assertEquals("3", outputType)
            assertEquals(Build.MODEL, outputName)
            assertEquals("3|22", inputDevices)
        }
        // An earpiece alone resolves to SPEAKER, and no outputs with speakerphone on resolve to
        // LOUDSPEAKER.
        assertEquals(AudioRoute.SPEAKER, callWith(device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)).route)
        assertEquals(AudioRoute.LOUDSPEAKER, callWith(speakerphone = true).route)
        // Two external outputs of different kinds leave the route UNKNOWN and list both types and
        // both names.
        callWith(device(AudioDeviceInfo.TYPE_USB_HEADSET), device(AudioDeviceInfo.TYPE_HDMI)).apply {
            assertEquals(AudioRoute.UNKNOWN, route)
            assertEquals("22|9", outputType)
            assertEquals("${Build.MODEL}|${Build.MODEL}", outputName)
        }

        // The Bluetooth case needs the scan and connect permissions, a bonded hands-free device
        // and a headset profile that reports the device as connected.
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(headset).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass::class.java,
            ClassParameter.from(Int::class.javaPrimitiveType, BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE)))
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        adapter.setBondedDevices(setOf(headset))
        val headsetProfile = Shadow.newInstanceOf(BluetoothHeadset::class.java)
        shadowOf(headsetProfile).addConnectedDevice(headset)
        adapter.setProfileProxy(BluetoothProfile.HEADSET, headsetProfile)
        callWith(device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)).apply {
            assertEquals(AudioRoute.BLUETOOTH, route)
            assertEquals("7", outputType)
        }
        // Routing a call to a Bluetooth SCO output also makes the tracker request SCO.
        assertTrue(TripRecorderState.callStateTracker!!.scoRequested)
    }

    @Test
    fun copyIsDeep() {
        track()
        sampleIn(AudioManager.MODE_IN_CALL, 0.0)
        val beacon = Beacon()
        data.beacon = beacon
        // The copy is taken after one in-call sample and before the source is changed.
        val copy = data.copy()
        // Clearing the source's events, dropping its beacon and adding another sample must leave
        // the copy's lists as they were, while the beacon object itself stays shared.
        data.callEvents!!.clear()
        data.beacon = null
        sampleIn(AudioManager.MODE_NORMAL, 5.0)
        assertEquals(listOf(0.0), copy.date)
        assertSame(beacon, copy.beacon)
        // The copy's location date is the first sample's absolute time, 1,000,000 ms.
        assertEquals(Date(1_000_000L), copy.locationDate())
        assertNotNull(copy.callEvents!!.single())
    }
}
