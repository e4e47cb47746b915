package com.melnebex.config;

import android.content.Context;

/** Configures the permissions screens module, which this program does not hold: nothing to set up. */
public class DriveKitPermissionsUtilsConfig {
    private static final DriveKitPermissionsUtilsConfig INSTANCE = new DriveKitPermissionsUtilsConfig();

    public static DriveKitPermissionsUtilsConfig getInstance() {
        return INSTANCE;
    }

    public void configure(Context context) {
    }
}
