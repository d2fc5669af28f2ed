// Stand-in for the tunnel library's GoBackend, which needs its native library and a VPN interface: it keeps
// each tunnel's state and counts the app's traffic (TrafficStats for this uid) since the tunnel came up.
package com.wireguard.android.backend;

import android.content.Context;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Process;

import com.wireguard.config.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import statistics.TunnelStats;

public final class GoBackend {
    private final Context context;
    private final Map<String, long[]> upTunnels = new HashMap<>();

    public GoBackend(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized Set<String> getRunningTunnelNames() {
        return new java.util.HashSet<>(upTunnels.keySet());
    }

    public synchronized Tunnel.State getState(Tunnel tunnel) {
        return Tunnel.State.of(upTunnels.containsKey(tunnel.getName()));
    }

    /** Bytes through the tunnel since it came up. */
    public synchronized TunnelStats getStatistics(Tunnel tunnel) {
        long[] base = upTunnels.get(tunnel.getName());
        if (base == null) {
            return new TunnelStats(0, 0);
        }
        long[] now = counters();
        return new TunnelStats(Math.max(0, now[0] - base[0]), Math.max(0, now[1] - base[1]));
    }

    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        Tunnel.State current = getState(tunnel);
        if (state == Tunnel.State.TOGGLE) {
            state = current == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        }
        // Returns early on a matching state whatever the config; the tunnel library's GoBackend
        // returns early only when the tunnel and config are also the current ones, and otherwise
        // restarts, taking any other running tunnel down first.
        if (state == current) {
            return current;
        }
        if (state == Tunnel.State.UP) {
            if (config == null) {
                throw new BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG);
            }
            if (VpnService.prepare(context) != null) {
                throw new BackendException(BackendException.Reason.VPN_NOT_AUTHORIZED);
            }
            upTunnels.put(tunnel.getName(), counters());
        } else {
            upTunnels.remove(tunnel.getName());
        }
        tunnel.onStateChange(state);
        return state;
    }

    private static long[] counters() {
        int uid = Process.myUid();
        return new long[]{Math.max(0, TrafficStats.getUidRxBytes(uid)), Math.max(0, TrafficStats.getUidTxBytes(uid))};
    }
}
