/*
 * Sends one JSON POST per call over HttpURLConnection and returns the status with the whole body
 * as text. A bearer token is added when one is given. Replies of 400 and above are read from the
 * error stream. The connection is disconnected in every case, and any IOException reaches the
 * caller.
 */
package com.melnebex.networking;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Blocking JSON requests to the backend: call them off the main thread. */
public final class HttpUtils {
    private HttpUtils() {
    }

    public record Response(int code, String body) {
    }

    public static Response postJson(String url, JSONObject json, @Nullable String jwtToken)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // setDoOutput is needed before getOutputStream can open the request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (jwtToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + jwtToken);
            }
            // The body stream is closed before getResponseCode reads the reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Example: a 401 reads getErrorStream, and a 201 reads getInputStream.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can return null when the server sent no body; the text is then empty.
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Response(code, body);
        } finally {
            connection.disconnect();
        }
    }
}
