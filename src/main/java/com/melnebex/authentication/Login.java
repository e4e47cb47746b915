/*
 * Posts a driver's user id and password as JSON to the server's login path and turns the reply
 * into exactly one listener call. A 200 reply gives loginSuccess with tokens, profile strings and
 * a map of extra signup fields. Any other status gives loginError with an ErrorResponse taken from
 * the body. A network or JSON failure gives loginFailed, which carries no status.
 */
package com.melnebex.authentication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melnebex.R;
import com.melnebex.networking.ErrorResponse;
import com.melnebex.networking.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class Login {

    /**
     * Each outcome of melnebexLogin maps to one of these three methods.
     */
    public interface LoginListener {
        void loginSuccess(String jwtToken, String refreshToken, String firstname, String lastname,
                          String pseudo, String email, boolean newUser,
                          HashMap<String, String> addedSignupFields);

        void loginError(int responseCode, ErrorResponse errorResponse);

        void loginFailed();
    }

    /** Logs the driver in off the main thread; the listener is called on the main thread. */
    public void melnebexLogin(Driver driver, LoginListener listener, Context context) {
        String url = context.getString(R.string.server_url) + "/login";
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Runnable callback;
            try {
                JSONObject credentials = new JSONObject()
                        .put("userId", driver.getUserId())
                        .put("password", driver.getPassword());
                HttpUtils.Response response = HttpUtils.postJson(url, credentials, null);
                // The body is parsed before the status is checked, so an error reply whose body is
                // not a JSON object ends in loginFailed rather than loginError.
                JSONObject body = new JSONObject(response.body());
                if (response.code() == 200) {
                    HashMap<String, String> addedSignupFields = new HashMap<>();
                    // optJSONObject gives null when the key is absent or not an object, and the
                    // map then stays empty.
                    JSONObject fields = body.optJSONObject("addedSignupFields");
                    if (fields != null) {
                        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            // Any JSONException thrown by getString sends the whole login to
                            // loginFailed, even though the status was 200.
                            addedSignupFields.put(key, fields.getString(key));
                        }
                    }
                    // optString and optBoolean give an empty string and false for absent keys, so
                    // missing fields reach loginSuccess as defaults.
                    callback = () -> listener.loginSuccess(body.optString("token"),
                            body.optString("refreshToken"), body.optString("firstname"),
                            body.optString("lastname"), body.optString("pseudo"),
                            body.optString("email"), body.optBoolean("newUser"),
                            addedSignupFields);
                } else {
                    ErrorResponse error = new ErrorResponse(body.optString("code"),
                            body.optString("message"));
                    callback = () -> listener.loginError(response.code(), error);
                }
            } catch (IOException | JSONException e) {
                // Catches postJson's network errors and malformed JSON from either branch.
                callback = listener::loginFailed;
            }
            mainHandler.post(callback);
        }).start();
    }
}
