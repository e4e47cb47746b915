package com.melnebex.config;

/** Configures the driver achievement screens module, which this program does not hold: nothing to set up. */
public class DriveKitDriverAchievementConfig {
    private static final DriveKitDriverAchievementConfig INSTANCE = new DriveKitDriverAchievementConfig();

    public static DriveKitDriverAchievementConfig getInstance() {
        return INSTANCE;
    }

    public void configure() {
    }
}
