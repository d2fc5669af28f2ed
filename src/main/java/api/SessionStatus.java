/*
 * The session server's answer: {"active": true} or {"active": false, "reason": "..."}.
 */
package api;

import org.json.JSONObject;

public final class SessionStatus {
    // Null while the session is active; "ended" when an inactive answer gives no reason.
    public final String disconnectReason;

    public SessionStatus(JSONObject answer) {
        this.disconnectReason = answer.optBoolean("active") ? null : answer.optString("reason", "ended");
    }
}
