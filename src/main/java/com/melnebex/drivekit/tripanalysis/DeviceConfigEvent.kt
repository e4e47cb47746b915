/*
 * Sealed device configuration events; the single case reports whether Bluetooth is enabled.
 */
package com.melnebex.drivekit.tripanalysis

sealed class DeviceConfigEvent {
    data class BluetoothSensorStateChanged(val btEnabled: Boolean) : DeviceConfigEvent()
}
