/*
 * Manages emitters stored on TunnelService for two streams, chosen by kind. Kind 0 handles the
 * state emitter and the stateAttached flag; other kinds handle the traffic emitter and the
 * trafficListening flag. A traffic attach also launches a TrafficListenCoroutine.
 */
package app.tunnel.stats;

import coroutine.DispatcherHolder;
import coroutine.Launcher;
import events.Emitter;
import events.StreamHandler;

public final class TunnelStateCallback implements StreamHandler {
    // 0 handles the state stream, any other value the traffic stream
    public final int kind;
    public final TunnelService service;

    public TunnelStateCallback(TunnelService tunnelService, int kind) {
        this.kind = kind;
        this.service = tunnelService;
    }

    @Override
    public final void onListen(Emitter emitter) {
        switch (this.kind) {
            case 0:
                // stateAttached is reset to false before the new emitter is stored, so the flag
                // from an earlier listener does not carry over.
                this.service.stateAttached = false;
                this.service.stateSink = emitter;
                return;
            default:
                this.service.statsSink = emitter;
                // statsSink is set before this launch, so it is already in place when
                // TrafficListenCoroutine runs.
                Launcher.launch(this.service.scope, DispatcherHolder.background, new TrafficListenCoroutine(this.service, null), 2);
                return;
        }
    }

    @Override
    public final void onCancel() {
        switch (this.kind) {
            case 0:
                this.service.stateAttached = false;
                this.service.stateSink = null;
                return;
            default:
                this.service.statsSink = null;
                this.service.trafficListening = false;
                return;
        }
    }
}
