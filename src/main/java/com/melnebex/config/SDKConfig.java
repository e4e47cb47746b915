package com.melnebex.config;

import android.content.Context;

/** Sets up the SDK screen modules on a first DriveKit launch; this program holds none of them. */
public class SDKConfig {
    private static final SDKConfig INSTANCE = new SDKConfig();

    public static SDKConfig getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
