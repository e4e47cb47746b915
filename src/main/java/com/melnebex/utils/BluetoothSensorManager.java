/*
 * Handles device configuration events. For a Bluetooth state change, it cancels the
 * Bluetooth-disabled notification when Bluetooth is on and posts it when Bluetooth is off. Other
 * event types are ignored.
 */
package com.melnebex.utils;

import android.content.Context;

import com.melnebex.drivekit.core.DriveKit;
import com.melnebex.drivekit.tripanalysis.DeviceConfigEvent;
import com.melnebex.model.enums.NotificationType;

/** Warns the user while Bluetooth, which trip detection uses, is turned off. */
public class BluetoothSensorManager {
    public void onDeviceConfigChanged(DeviceConfigEvent event) {
        if (event instanceof DeviceConfigEvent.BluetoothSensorStateChanged) {
            // The context comes from the DriveKit singleton, so it is null unless
            // configureTripAnalysis, or something else, has set it.
            Context context = DriveKit.INSTANCE.getApplicationContext();
            if (((DeviceConfigEvent.BluetoothSensorStateChanged) event).getBtEnabled()) {
                NotificationUtils.cancelNotification(context,
                        NotificationType.NOTIFICATION_BLUETOOTH_DISABLED);
            } else {
                NotificationUtils.sendNotification(context,
                        NotificationType.NOTIFICATION_BLUETOOTH_DISABLED, null, null, null, null);
            }
        }
    }
}
