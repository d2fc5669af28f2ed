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
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import tasks.SuspendTask;

public final class TrafficListenCoroutine extends SuspendTask implements Function2 {
    public final TunnelService manager;

    public TrafficListenCoroutine(TunnelService manager, Continuation continuation) {
        super(continuation);
        this.manager = manager;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new TrafficListenCoroutine(this.manager, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((TrafficListenCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        boolean vpnActive = this.manager.isVpnActive();
        Log.i(this.manager.logTag, "VPN active on trafficEvent listen: " + vpnActive);
        // With the VPN down, no monitor is started and trafficListening is set to false, so the
        // flag does not report an active listen.
        if (vpnActive) {
            TunnelService.startTrafficMonitor(this.manager);
        } else {
            this.manager.trafficListening = false;
        }
        return Unit.INSTANCE;
    }
}
