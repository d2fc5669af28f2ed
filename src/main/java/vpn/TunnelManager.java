/*
 * Static door to the plugin's tunnel for code that holds no TunnelService: whether it is up, taking
 * it down, and since when it has been connected.
 */
package vpn;

import android.content.Context;
import android.util.Log;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;

import app.tunnel.stats.TunnelService;
import config.TunnelConfig;

public final class TunnelManager {
    private TunnelManager() {
    }

    public static boolean isActive() {
        GoBackend backend = TunnelService.backend;
        TunnelConfig tunnel = TunnelService.tunnel;
        return backend != null && tunnel != null && backend.getState(tunnel) == Tunnel.State.UP;
    }

    /** Takes the tunnel down and clears the saved start time that the notification's timer uses. */
    public static void stopTunnel(Context context) {
        GoBackend backend = TunnelService.backend;
        TunnelConfig tunnel = TunnelService.tunnel;
        try {
            if (backend != null && tunnel != null) {
                backend.setState(tunnel, Tunnel.State.DOWN, null);
            }
        } catch (Exception e) {
            Log.e("TunnelManager", "Tunnel not stopped: " + e.getMessage(), e);
        }
        context.getSharedPreferences("WireGuardStats", Context.MODE_PRIVATE).edit().remove("connectionStartTime").apply();
    }

    /** When the tunnel came up, in wall-clock milliseconds; 0 while it is down. */
    public static long getConnectedSince() {
        TunnelConfig tunnel = TunnelService.tunnel;
        if (!isActive()) {
            return 0L;
        }
        return tunnel.manager.context.getSharedPreferences("WireGuardStats", Context.MODE_PRIVATE).getLong("connectionStartTime", 0L);
    }
}
