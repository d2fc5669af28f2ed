/*
 * Manages emitters stored on TunnelService for two streams, chosen by kind. Kind 0 handles the
 * state emitter and the stateAttached flag; other kinds handle the traffic emitter and the
 * trafficListening flag. A traffic attach also launches a TrafficListenCoroutine.
 */
package app.tunnel.stats;

public final class TunnelStateCallback implements n1.h_2 {
    // 0 handles the state stream, any other value the traffic stream
    public final int kind;
    public final TunnelService service;

    public TunnelStateCallback(TunnelService tunnelService, int i3) {
        this.kind = i3;
        this.service = tunnelService;
    }

    @Override
    public final void a(n1.g_2 emitter) {
        switch (this.kind) {
            case 0:
                // stateAttached is reset to false before the new emitter is stored, so the flag
                // from an earlier listener does not carry over.
                this.service.stateAttached = false;
                this.service.stateEmitter = emitter;
                return;
            default:
                this.service.trafficEmitter = emitter;
                // trafficEmitter is set before this launch, so it is already in place when
                // TrafficListenCoroutine runs.
                U2.v_2.g(this.service.scope, U2.B_2.b, new TrafficListenCoroutine(this.service, null), 2);
                return;
        }
    }

    @Override
    public final void onCancel() {
        switch (this.kind) {
            case 0:
                this.service.stateAttached = false;
                this.service.stateEmitter = null;
                return;
            default:
                this.service.trafficEmitter = null;
                this.service.trafficListening = false;
                return;
        }
    }
}
