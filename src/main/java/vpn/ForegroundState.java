/*
 * The check to run while the VPN is connected: set at the app's start, run when the app comes to
 * the foreground (ContextTask's default kind) and before the VPN is released (ContextCleanupTask).
 */
package vpn;

import app.belvonix.background.ContextFunction;

public final class ForegroundState {
    public static volatile ContextFunction callback;

    private ForegroundState() {
    }
}
