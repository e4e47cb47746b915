/*
 * Schedules and cancels WorkManager jobs by tag and defines the worker behind the login reminder.
 * createLoginReminderWorker enqueues a one-time LoginReminderWorker tagged LOGIN_REMINDER that may
 * run one day later at the earliest. cancelWorkersByTag cancels all work carrying a given tag.
 * When the worker runs, it posts the reminder only if the stored token is null or empty, and it
 * returns success either way, so WorkManager never retries it.
 */
package com.melnebex.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melnebex.model.enums.NotificationType;

import java.util.concurrent.TimeUnit;

public final class WorkerUtils {
    private WorkerUtils() {
    }

    public static final class WorkerTags {
        /**
         * WorkManager stores tags with queued work, so renaming one of these strings leaves
         * already queued work unreachable by the new tag.
         */
        public static final String REPLACED_PACKAGE_TAG = "replacedPackageWorker";
        public static final String VERSIONS_CHECKER = "versionsCheckerWorker";
        public static final String LOGIN_REMINDER = "loginReminderWorker";

        private WorkerTags() {
        }
    }

    public static void cancelWorkersByTag(Context context, String tag) {
        WorkManager.getInstance(context).cancelAllWorkByTag(tag);
    }

    public static void createLoginReminderWorker(Context context) {
        WorkManager.getInstance(context).enqueue(
                new OneTimeWorkRequest.Builder(LoginReminderWorker.class)
                        .addTag(WorkerTags.LOGIN_REMINDER)
                        .setInitialDelay(1, TimeUnit.DAYS)
                        .build());
    }

    /** Reminds the user to log in, if nobody has logged in since the logout. */
    public static class LoginReminderWorker extends Worker {
        public LoginReminderWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            Context context = getApplicationContext();
            if (TextUtils.isEmpty(AppPreferencesUtils.getInstance(context).getTokenPref())) {
                NotificationUtils.sendNotification(context,
                        NotificationType.NOTIFICATION_LOGIN_REMINDER, null, null, null, null);
            }
            return Result.success();
        }
    }
}
