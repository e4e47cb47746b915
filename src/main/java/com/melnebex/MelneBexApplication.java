/*
 * Acts as the process-wide application object. On startup it initialises Firebase and push-token
 * registration, creates notification channels, and upgrades stored preferences according to the
 * build number saved at the previous launch. It then swaps a legacy stored password for a refresh
 * token, configures the trip-analysis SDK modules and registers trip and GPS receivers. It is also
 * the SDK's TripListener: it caches the recorder State for getSdkState and forwards state changes
 * and trip points to optional listeners that other code assigns to its public fields. Two Handlers
 * turn posted Messages into notifications or toasts, and logout wipes local data before restarting
 * at the splash screen.
 */
package com.melnebex;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnebex.authentication.Driver;
import com.melnebex.authentication.Login;
import com.melnebex.config.DriveKitConfig;
import com.melnebex.config.DriveKitDriverAchievementConfig;
import com.melnebex.config.DriveKitDriverDataConfig;
import com.melnebex.config.DriveKitDriverDataTimelineConfigKt;
import com.melnebex.config.DriveKitPermissionsUtilsConfig;
import com.melnebex.config.DriveKitVehicleConfig;
import com.melnebex.config.SDKConfig;
import com.melnebex.drivekit.SdkStateListener;
import com.melnebex.drivekit.challenge.ui.ChallengeUI;
import com.melnebex.drivekit.common.ui.analytics.DKAnalyticsEvent;
import com.melnebex.drivekit.common.ui.analytics.DKAnalyticsEventKey;
import com.melnebex.drivekit.core.DriveKitLog;
import com.melnebex.drivekit.tripanalysis.DeviceConfigEvent;
import com.melnebex.drivekit.tripanalysis.TripListener;
import com.melnebex.drivekit.tripanalysis.entity.PostGeneric;
import com.melnebex.drivekit.tripanalysis.entity.PostGenericResponse;
import com.melnebex.drivekit.tripanalysis.entity.TripPoint;
import com.melnebex.drivekit.tripanalysis.model.crashdetection.DKCrashInfo;
import com.melnebex.drivekit.tripanalysis.service.crashdetection.feedback.CrashFeedbackSeverity;
import com.melnebex.drivekit.tripanalysis.service.crashdetection.feedback.CrashFeedbackType;
import com.melnebex.drivekit.tripanalysis.service.recorder.StartMode;
import com.melnebex.drivekit.tripanalysis.service.recorder.State;
import com.melnebex.model.enums.NotificationType;
import com.melnebex.networking.ErrorResponse;
import com.melnebex.receiver.GpsActivatedReceiver;
import com.melnebex.receiver.TripReceiver;
import com.melnebex.service.messaging.MessagingUtils;
import com.melnebex.tripmanager.utils.FileUtils;
import com.melnebex.utils.AppPreferencesUtils;
import com.melnebex.utils.BluetoothSensorManager;
import com.melnebex.utils.NotificationHelperKt;
import com.melnebex.utils.NotificationUtils;
import com.melnebex.utils.WorkerUtils;
import com.melnebex.view.home.activity.HomeActivity;
import com.melnebex.view.live.activity.TripPointListener;
import com.melnebex.view.splashscreen.activity.SplashScreenActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Passed as the listener to configureTripAnalysis in configureDriveKit, so the SDK callbacks at
 * the bottom of the class run on this single instance.
 */
@SuppressLint({"HandlerLeak", "CheckResult"}) public class MelneBexApplication extends Application
        implements TripListener {

    // Starts as INACTIVE until the first sdkStateChanged callback, and getSdkState returns this
    // cached value.
    private State sdkState = State.INACTIVE;

    // Assigned from outside; while it is null, state changes are only cached and not forwarded.
    @Nullable
    public SdkStateListener sdkStateListener;
    // Expects a Message whose data Bundle holds title, message and an optional url string;
    // getHandlerPushNotification exposes it so other code can post such messages.
    private final Handler handlerPushNotification = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String title = msg.getData().getString("title");
            String message = msg.getData().getString("message");
            String url = msg.getData().getString("url");

            Intent intent = buildPushNotificationIntent(url);
            // A random request code from 0 up to Integer.MAX_VALUE makes it unlikely that two
            // pushes share a PendingIntent, and the target's parent stack is rebuilt behind it.
            PendingIntent resultPendingIntent =
                    TaskStackBuilder.create(getApplicationContext()).addNextIntentWithParentStack(intent)
                            .getPendingIntent(new Random().nextInt(Integer.MAX_VALUE),
                                    PendingIntent.FLAG_IMMUTABLE);
            NotificationUtils.sendNotification(MelneBexApplication.this,
                    NotificationType.NOTIFICATION_OTHER, resultPendingIntent, null, title, message);
        }
    };
    // Shows a long toast only when arg1 is 1 and the Bundle's message is non-empty; any other arg1
    // value is ignored.
    private final Handler handlerMessage = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg1 == 1){
                String message = msg.getData().getString("message");
                if(!TextUtils.isEmpty(message)){
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    // Receives each live TripPoint from tripPoint; it stays null while no screen is listening.
    @Nullable
    public TripPointListener tripPointListener;

    @Override
    public void onCreate() {
        // Order matters: channels exist before any notification can be sent, and migration runs
        // before checkRefreshToken, whose login reads the user id that migration may copy from the
        // email preference.
        super.onCreate();
        this.manageFirebase();
        NotificationUtils.createChannels(this);
        migrateSharedPreferences();
        checkRefreshToken();
        configureDriveKit();
        registerReceiver();
    }

    private void manageFirebase() {
        FirebaseApp.initializeApp(this);
        // The token arrives asynchronously; failed tasks and null or empty tokens are dropped, so
        // the server only receives a real token.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) return;
            String token = task.getResult();
            if (token != null && !token.isEmpty()) {
                MessagingUtils.sendRegistrationToServer(token, getApplicationContext());
            }
        });
    }

    // Each block runs when the build number stored at the last launch is below its threshold, so
    // an upgrade that crosses several thresholds applies all of them in order; for example, a
    // stored 450 skips the first block and runs the other two. The current versionCode is saved at
    // the end so the next launch skips the blocks already applied.
    private void migrateSharedPreferences() {
        AppPreferencesUtils appPreferencesUtils = AppPreferencesUtils.getInstance(this);
        int buildUserPreferences = appPreferencesUtils.getBuildNumberPref();
        if (buildUserPreferences < 414) {
            String emailPreference = appPreferencesUtils.getEmailPref();
            if (!TextUtils.isEmpty(emailPreference)) {
                appPreferencesUtils.setUserIdPref(emailPreference);
            }
        }

        if (buildUserPreferences < 479) {
            removeLegacyWorkingHours();
        }

        if (buildUserPreferences < 511) {
            // Sets the date only when none is stored (0), so an existing first-connection date is
            // kept.
            if (appPreferencesUtils.getFirstConnectionDate() == 0L) {
                appPreferencesUtils.setFirstConnectionDate();
            }

            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().remove("hasClickedRateAppPref").apply();
        }

        try {
            appPreferencesUtils.setBuildNumberPref(
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionCode
            );
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the stored build number is not updated and the
            // migration blocks run again on the next start.
            e.printStackTrace();
        }
    }

    // Triggers a login only when default preferences still hold a password but no refresh token is
    // stored. On success the tokens are saved and the password is removed, which makes the
    // condition false on later starts. On error or failure nothing changes, so the attempt repeats
    // at the next launch.
    private void checkRefreshToken() {
        if (!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("password", "")) && TextUtils.isEmpty(
                AppPreferencesUtils.getInstance(this).getRefreshTokenPref())) {
            tryLogin(new Login.LoginListener() {
                @Override
                public void loginSuccess(String jwtToken, String refreshToken, String firstname,
                                         String lastname, String pseudo, String email,
                                         boolean newUser, HashMap<String, String> addedSignupFields) {
                    DriveKitLog.INSTANCE.i("Application", "RefreshToken retrieved on upgrade");
                    AppPreferencesUtils.getInstance(getApplicationContext()).setTokenPref(jwtToken);
                    AppPreferencesUtils.getInstance(getApplicationContext()).setRefreshTokenPref(refreshToken);
                    removeLegacyPassword();
                }

                @Override
                public void loginError(int responseCode, ErrorResponse errorResponse) {

                }

                @Override
                public void loginFailed() {

                }
            });
        }
    }

    // Builds credentials from the user id preference and the stored password; an absent password
    // becomes an empty string, though the only caller checks for that first.
    private void tryLogin(Login.LoginListener loginListener) {
        AppPreferencesUtils appPreferencesUtils = AppPreferencesUtils.getInstance(this);
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String password = defaultPreferences.getString("password", "");
        Driver driver = new Driver(appPreferencesUtils.getUserIdPref(), password);
        new Login().melnebexLogin(driver, loginListener, this);
    }

    // Logs only when a password was actually present and removed.
    private void removeLegacyPassword() {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String password = defaultPreferences.getString("password", "");
        if (!TextUtils.isEmpty(password)) {
            defaultPreferences.edit().remove("password").apply();
            DriveKitLog.INSTANCE.i("Application", "Password removed");
        }
    }


    // Removing keys that are not present leaves preferences unchanged, so running this on an
    // install without these keys has no effect.
    private void removeLegacyWorkingHours() {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        defaultPreferences.edit().remove("workHoursEnablePref").apply();
        defaultPreferences.edit().remove("workHoursLogPersonalTripsPref").apply();
        defaultPreferences.edit().remove("workHoursDaysPref").apply();
    }

    // Trip analysis is configured first, with this object as both context and listener.
    // SDKConfig.initialize runs only while the first-version flag is set, and the flag is cleared
    // right after, so it runs once and not on every start.
    private void configureDriveKit() {
        DriveKitConfig.getInstance().configureTripAnalysis(this, this);
        if (AppPreferencesUtils.getInstance(this).getFirstDriveKitVersion()) {
            SDKConfig.getInstance().initialize(this);
            AppPreferencesUtils.getInstance(this).setFirstDriveKitVersion(false);
        }
        DriveKitConfig.getInstance().configureUI(this);
        DriveKitDriverAchievementConfig.getInstance().configure();
        DriveKitVehicleConfig.getInstance().configure(this);
        DriveKitPermissionsUtilsConfig.getInstance().configure(this);
        DriveKitDriverDataConfig.getInstance().configure(this);
        DriveKitDriverDataTimelineConfigKt.configureTimelineUI();
        ChallengeUI.INSTANCE.initialize();
    }

    // TripReceiver is registered through LocalBroadcastManager, so it only sees TRIP_ANALYSED
    // broadcasts sent inside this process. From Android 8.0, manifest receivers no longer get
    // implicit broadcasts such as PROVIDERS_CHANGED_ACTION, so on those versions the GPS receiver
    // is registered at runtime.
    private void registerReceiver() {
        TripReceiver receiver = new TripReceiver();
        IntentFilter intentFilter = new IntentFilter("com.melnebex.sdk.TRIP_ANALYSED");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            GpsActivatedReceiver gpsActivatedReceiver = new GpsActivatedReceiver();
            IntentFilter intentFilterGps = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            registerReceiver(gpsActivatedReceiver, intentFilterGps);
        }
    }

    // commit writes the cleared default preferences synchronously, so they are empty before the
    // SDK reset and the restart that logout triggers. A throwaway WebView exists only to call
    // clearCache(true), which also removes disk cache files; cookies are removed asynchronously
    // with an ignored callback and then flushed to storage.
    public void cleanAppData() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear()
                .commit();
        FileUtils.cleanRouteFiles(getApplicationContext());
        DriveKitConfig.getInstance().resetSDK();
        WebStorage.getInstance().deleteAllData();
        WebView webView = new WebView(this);
        webView.clearCache(true);
        CookieManager.getInstance().removeAllCookies(value -> { });
        CookieManager.getInstance().flush();
        cancelWorkers();
    }

    // The splash screen opens in a new task with the old task cleared, so no screen from the
    // logged-in session stays on the back stack. Only a user-initiated logout (sessionExpired
    // false) shows the logout notification and schedules the login reminder worker.
    public void logout(boolean sessionExpired) {
        cleanAppData();
        NotificationUtils.deleteChannels(this);
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        if (!sessionExpired) {
            NotificationHelperKt.notifyUserLogout(this);
            WorkerUtils.createLoginReminderWorker(this);
        }
    }

    // Cancels only the workers tagged REPLACED_PACKAGE_TAG and VERSIONS_CHECKER; other scheduled
    // work is left running.
    private void cancelWorkers(){
        WorkerUtils.cancelWorkersByTag(this, WorkerUtils.WorkerTags.REPLACED_PACKAGE_TAG);
        WorkerUtils.cancelWorkersByTag(this, WorkerUtils.WorkerTags.VERSIONS_CHECKER);
    }

    // A non-empty url opens in whichever app handles ACTION_VIEW for it; a null or empty url falls
    // back to HomeActivity.
    @NonNull
    private Intent buildPushNotificationIntent(String url) {
        Intent intent;
        if(!TextUtils.isEmpty(url)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        return intent;
    }

    public Handler getHandlerPushNotification() {
        return handlerPushNotification;
    }

    // Logs a standard Firebase SCREEN_VIEW event carrying the given screen name and class.
    public void trackScreen(@NotNull String screenName, @NotNull String screenClass) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    // Uses only TRIP_OPEN events whose ITIN_ID is a String, setting the last_itinId Crashlytics
    // key so later crash reports carry the last opened trip; other events and a null params map
    // are ignored.
    public void trackEvent(DKAnalyticsEvent event, Map<DKAnalyticsEventKey, ?> params) {
        if (event == DKAnalyticsEvent.TRIP_OPEN && params != null) {
            Object value = params.get(DKAnalyticsEventKey.ITIN_ID);
            if (value instanceof String) {
                FirebaseCrashlytics.getInstance().setCustomKey("last_itinId", value.toString());
            }
        }
    }

    public Handler getHandlerMessage() {
        return handlerMessage;
    }

    /*
    *   SDK Listener
    */
    @Override
    public void tripPoint(@NonNull TripPoint tripPoint) {
        // Points are dropped when no listener is set.
        if (tripPointListener != null) {
            tripPointListener.getPoint(tripPoint);
        }
    }

    @Override
    public void tripSavedForRepost() {
        // Passes null for the intent, title and message, so what is shown depends entirely on how
        // NotificationUtils handles the re-post type.
        NotificationUtils
                .sendNotification(this, NotificationType.NOTIFICATION_TRIP_RE_POST, null, null, null,
                        null);
    }

    @Override
    public void potentialTripStart(@NonNull StartMode startMode) {

    }

    @Override
    public void tripStarted(@NonNull StartMode startMode) {

    }

    @Override
    public void tripFinished(@NonNull PostGeneric postGeneric,
                             @NonNull PostGenericResponse postGenericResponse) {
    }

    @Override
    public void beaconDetected() {

    }

    @Override
    public void sdkStateChanged(@NotNull State state) {
        // The state is cached before the listener runs, so a listener that calls getSdkState
        // inside the callback already sees the new value.
        this.sdkState = state;
        if (sdkStateListener != null) {
            sdkStateListener.onSdkStateChanged(state);
        }
    }

    @NonNull
    public State getSdkState() {
        return this.sdkState;
    }

    @Override
    public void onDeviceConfigEvent(@NonNull DeviceConfigEvent event) {
        // A new BluetoothSensorManager is created for each event, so this class keeps no sensor
        // state between events.
        new BluetoothSensorManager().onDeviceConfigChanged(event);
    }

    @Override
    public void crashDetected(@NonNull DKCrashInfo dkCrashInfo) {
    }

    @Override
    public void crashFeedbackSent(@NonNull DKCrashInfo dkCrashInfo,
                                  @NonNull CrashFeedbackType crashFeedbackType,
                                  @Nullable CrashFeedbackSeverity crashFeedbackSeverity) {

    }
}
