/*
 * Sends a push token to the server's push-token path with the stored login JWT, on a new thread,
 * and only logs the outcome. Without a stored JWT, it returns before any network work.
 */
package com.melnebex.service.messaging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melnebex.R;
import com.melnebex.networking.HttpUtils;
import com.melnebex.utils.AppPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public final class MessagingUtils {
    private static final String TAG = "MessagingUtils";

    private MessagingUtils() {
    }

    /** Registers the push token for the logged-in user; nothing is sent while nobody is. */
    public static void sendRegistrationToServer(String token, Context context) {
        String jwtToken = AppPreferencesUtils.getInstance(context).getTokenPref();
        // TextUtils.isEmpty treats both a null and an empty stored token as absent.
        if (TextUtils.isEmpty(jwtToken)) {
            return;
        }
        String url = context.getString(R.string.server_url) + "/push-token";
        new Thread(() -> {
            try {
                HttpUtils.Response response =
                        HttpUtils.postJson(url, new JSONObject().put("token", token), jwtToken);
                // Any status, errors included, is only logged; nothing is retried and the caller
                // is not told.
                Log.i(TAG, "Push token registration answered " + response.code());
            } catch (IOException | JSONException e) {
                Log.w(TAG, "Push token not registered", e);
            }
        }).start();
    }
}
