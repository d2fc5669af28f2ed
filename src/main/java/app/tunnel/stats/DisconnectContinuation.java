/*
 * Coroutine body that tears the tunnel down: it clears the manager's running flag, calls
 * stopTunnel, then publishes disconnected through updateState. Nothing suspends, and it returns
 * Unit.
 */
package app.tunnel.stats;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import tasks.SuspendTask;

/**
 * Nastaví {@link TunnelService#running} na {@code false}, ukončí tunel
 * a nastaví stav na {@code disconnected}.
 */
public final class DisconnectContinuation extends SuspendTask implements Function2 {
    public final TunnelService manager;

    public DisconnectContinuation(TunnelService tunnelService, Continuation continuation) {
        super(continuation);
        this.manager = tunnelService;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DisconnectContinuation) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DisconnectContinuation(this.manager, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        TunnelService tunnelService = this.manager;
        // Cleared first, so running is already false even if stopTunnel throws and the state
        // update is never reached.
        tunnelService.running = false;
        tunnelService.stopTunnel();
        // Reached only after stopTunnel returns normally.
        this.manager.updateState("disconnected");
        return Unit.INSTANCE;
    }
}
