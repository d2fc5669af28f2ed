/*
 * Coroutine body that asks the given TunnelService once whether the VPN is active. It stores the
 * answer in the static TunnelService.currentState as connected or disconnected, marks that
 * instance as checked and prints the outcome. Nothing in it suspends, so a run always finishes at
 * once and returns Unit.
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
 * Zjistí stav VPN pomocí {@link TunnelService#isVpnActive()}, uloží jej do
 * {@link TunnelService#currentState} a nastaví {@link TunnelService#stateChecked}.
 */
public final class VpnStatusUpdate extends SuspendTask implements Function2 {

    public final TunnelService manager;

    public VpnStatusUpdate(TunnelService tunnelService, Continuation continuation) {
        super(continuation);
        this.manager = tunnelService;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each call builds a fresh instance through create, bound to the same manager and the
        // passed continuation, and runs it directly; the scope argument is cast but create ignores
        // it.
        return ((VpnStatusUpdate) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new VpnStatusUpdate(this.manager, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        TunnelService tunnelService = this.manager;
        boolean active = tunnelService.isVpnActive();
        // currentState is static, so the new value is shared by every TunnelService and by code
        // such as NotificationTask that reads it without an instance.
        TunnelService.currentState = active ? "connected" : "disconnected";
        // stateChecked belongs to this manager instance, unlike the static currentState written
        // just above.
        tunnelService.stateChecked = true;
        System.out.println("VPN is ".concat(active ? "active" : "not active"));
        return Unit.INSTANCE;
    }
}
