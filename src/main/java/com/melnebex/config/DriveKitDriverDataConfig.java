package com.melnebex.config;

import android.content.Context;

/** Configures the driver data screens module, which this program does not hold: nothing to set up. */
public class DriveKitDriverDataConfig {
    private static final DriveKitDriverDataConfig INSTANCE = new DriveKitDriverDataConfig();

    public static DriveKitDriverDataConfig getInstance() {
        return INSTANCE;
    }

    public void configure(Context context) {
    }
}
