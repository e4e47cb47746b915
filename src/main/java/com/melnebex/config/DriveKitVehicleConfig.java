package com.melnebex.config;

import android.content.Context;

/** Configures the vehicle screens module, which this program does not hold: nothing to set up. */
public class DriveKitVehicleConfig {
    private static final DriveKitVehicleConfig INSTANCE = new DriveKitVehicleConfig();

    public static DriveKitVehicleConfig getInstance() {
        return INSTANCE;
    }

    public void configure(Context context) {
    }
}
