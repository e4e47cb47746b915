/*
 * Connects the trip analysis singletons to the app. configureTripAnalysis stores the application
 * context, the trip listener and the crash detection flag, and builds a crash data collector when
 * the build enables it. resetSDK reads back the collector and listener that configureTripAnalysis
 * stored, so before that first call it finds nothing to clear or notify.
 */
package com.melnebex.config;

import android.content.Context;

import com.melnebex.BuildConfig;
import com.melnebex.drivekit.core.DriveKit;
import com.melnebex.drivekit.tripanalysis.TripAnalysisConfig;
import com.melnebex.drivekit.tripanalysis.TripListener;
import com.melnebex.drivekit.tripanalysis.service.crashdetection.CrashDataCollector;
import com.melnebex.drivekit.tripanalysis.service.crashdetection.CrashDetectionManager;
import com.melnebex.drivekit.tripanalysis.service.recorder.State;
import com.melnebex.drivekit.tripanalysis.service.recorder.TripRecorderState;

public class DriveKitConfig {
    /**
     * Built once when the class loads; getInstance returns this same object.
     */
    private static final DriveKitConfig INSTANCE = new DriveKitConfig();

    public static DriveKitConfig getInstance() {
        return INSTANCE;
    }

    public void configureTripAnalysis(Context context, TripListener tripListener) {
        // The application context is stored rather than the caller's, so an Activity passed in is
        // not kept alive by the global DriveKit object; BluetoothScoConnector and
        // BluetoothSensorManager read it back.
        DriveKit.INSTANCE.setApplicationContext(context.getApplicationContext());
        TripAnalysisConfig.INSTANCE.setTripListener(tripListener);
        TripAnalysisConfig.INSTANCE.setCrashDetection(BuildConfig.ENABLE_CRASH_DETECTION);
        // The collector registers a gyroscope listener as soon as it is constructed, so it is
        // created only when the build enables crash detection.
        if (BuildConfig.ENABLE_CRASH_DETECTION) {
            CrashDetectionManager.INSTANCE.setDataCollector(new CrashDataCollector(context));
        }
    }

    /** The trip analysis UI module is not held by this program: nothing to set up. */
    public void configureUI(Context context) {
    }

    /** Drops the trip in progress and reports the SDK inactive. */
    public void resetSDK() {
        // Dropping the tracker discards any call events recorded so far.
        TripRecorderState.INSTANCE.setCallStateTracker(null);
        CrashDataCollector collector = CrashDetectionManager.INSTANCE.getDataCollector();
        if (collector != null) {
            collector.clear();
        }
        TripListener tripListener = TripAnalysisConfig.INSTANCE.getTripListener();
        if (tripListener != null) {
            tripListener.sdkStateChanged(State.INACTIVE);
        }
    }
}
