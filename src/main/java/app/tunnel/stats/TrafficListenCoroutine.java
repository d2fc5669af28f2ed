/*
 * Decides, when a traffic listener attaches, whether to begin traffic monitoring. It checks
 * isVpnActive, logs the result, and then either calls TunnelService.startTrafficMonitor or clears
 * trafficListening. TunnelStateCallback launches it right after storing the traffic emitter.
 */
package app.tunnel.stats;

import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class TrafficListenCoroutine extends z1.h_2 implements F1.c_2 {
    public final TunnelService $manager;

    public TrafficListenCoroutine(TunnelService tunnelService, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        return new TrafficListenCoroutine(this.$manager, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((TrafficListenCoroutine) h((U2.t_2) obj, (Continuation) obj2)).l(Unit.INSTANCE);
    }

    @Override
    public final Object l(Object obj) {
        y1.h_2.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        String str = TunnelService.DEFAULT_STRING;
        boolean vpnActive = this.$manager.isVpnActive();
        Log.i(this.$manager.logTag, "VPN active on trafficEvent listen: " + vpnActive);
        // With the VPN down, no monitor is started and trafficListening is set to false, so the
        // flag does not report an active listen.
        if (vpnActive) {
            TunnelService.startTrafficMonitor(this.$manager);
        } else {
            this.$manager.trafficListening = false;
        }
        return Unit.INSTANCE;
    }
}
