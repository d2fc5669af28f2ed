/*
 * Session statics for ContextFunction kinds 1 (session check) and 2 (refresh).
 */
package api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.belvonix.background.ContextFunction;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Talks to the session server and tells the user when a session ends. checkSession POSTs the token
 * as JSON and wraps the answer in a SessionStatus, and getDisconnectReason reads that status's
 * reason. notifyDisconnected posts the notice on the "vpn_session" channel. refresh zeroes the
 * shared failedChecks counter, then runs ContextFunction(1) synchronously on the calling thread.
 */
public final class SessionCheck {
    // Consecutive failed checks.
    public static int failedChecks;

    // POSTs {"token", "regular"} to <baseUrl>/api/session/check; throws on failure or non-2xx.
    public static SessionStatus checkSession(String baseUrl, String token, boolean regular) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/api/session/check").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // With token "abc" and regular true, the body is {"token":"abc","regular":true}.
            String body = new JSONObject().put("token", token).put("regular", regular).toString();
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Only 200 through 299 pass; an answer such as 401 or 503 becomes an IOException
            // carrying that code.
            if (code < 200 || code > 299) {
                throw new IOException("session check answered " + code);
            }
            // The "\\A" delimiter makes next() return the whole response stream as one token,
            // which is then parsed as JSON.
            return new SessionStatus(new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next()));
        } finally {
            // Runs on both the return and the throw paths.
            connection.disconnect();
        }
    }

    // Null while the session is fine.
    public static String getDisconnectReason(SessionStatus status) {
        return status.disconnectReason;
    }

    // Tells the user why the tunnel stopped.
    public static void notifyDisconnected(Context context, String reason) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Notification channels exist only from API 26; calling this again with the same id
            // does not add a second channel.
            manager.createNotificationChannel(new NotificationChannel("vpn_session", "VPN session", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 201 makes a newer disconnect notice replace the previous one.
        manager.notify(201, new NotificationCompat.Builder(context, "vpn_session")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle("VPN disconnected")
                .setContentText(reason)
                .setAutoCancel(true)
                .build());
    }

    // Clears the failure count and runs the session check (kind 1) now, on this thread.
    public static void refresh(Context context) {
        // Zeroed before the check runs, so the check starts from a clean failure count.
        failedChecks = 0;
        new ContextFunction(1).invoke(context);
    }
}
