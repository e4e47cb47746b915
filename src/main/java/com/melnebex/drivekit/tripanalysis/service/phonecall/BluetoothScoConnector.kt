/*
 * Asks the Bluetooth headset profile whether any of the filtered devices is connected, and repeats
 * the check up to a given number of times. Each check opens a profile proxy, compares its devices,
 * closes the proxy and then reports success, checks again or reports failure.
 */
package com.melnebex.drivekit.tripanalysis.service.phonecall

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import com.melnebex.drivekit.core.DriveKit

/** Looks for a connected Bluetooth headset among the given audio devices. */
class BluetoothScoConnector(devices: List<BluetoothDevice>, val callback: ScoConnectionCallback) {
    /**
     * Keeps only devices whose major class is AUDIO_VIDEO; a device without a class is dropped.
     */
    val deviceArray: List<BluetoothDevice> = devices.filter {
        it.bluetoothClass?.majorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO
    }

    fun connectDevice(attempts: Int) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val listener = object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                val connected = proxy.connectedDevices.any { it in deviceArray }
                adapter.closeProfileProxy(profile, proxy)
                when {
                    connected -> callback.onSuccess()
                    // Example: connectDevice(3) with no match checks again with 2, then with 1,
                    // then calls onFailure; an attempts value of 0 or less still gets one check.
                    attempts > 1 -> connectDevice(attempts - 1)
                    else -> callback.onFailure()
                }
            }

            override fun onServiceDisconnected(profile: Int) {
            }
        }
        // When getProfileProxy returns false, no listener call follows, so failure is reported
        // here.
        if (!adapter.getProfileProxy(DriveKit.applicationContext, listener, BluetoothProfile.HEADSET)) {
            callback.onFailure()
        }
    }
}
