/*
 * Base of the model states: an int code. reset releases the VPN: the tunnel goes down (the app is
 * then told "disconnected") and the saved start time is cleared.
 */
package core;

import android.content.Context;

import vpn.TunnelManager;

public class StateBase {
    public final int code;

    public StateBase(int code) {
        this.code = code;
    }

    public static void reset(Context context) {
        TunnelManager.stopTunnel(context);
    }
}
