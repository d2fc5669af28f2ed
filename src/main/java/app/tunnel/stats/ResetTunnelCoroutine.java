/*
 * Calls TunnelService.updateStatus with the captured service, the captured handle and an empty
 * string, then returns Unit; the body never suspends.
 */
package app.tunnel.stats;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ResetTunnelCoroutine extends z1.h_2 implements F1.c_2 {
    public final TunnelService $manager;
    public final m1.k $tunnelRef;

    public ResetTunnelCoroutine(TunnelService tunnelService, m1.k tunnelHandle, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$tunnelRef = tunnelHandle;
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        // Copies the captured service and handle into a new instance tied to the given
        // continuation, ignoring the first argument.
        return new ResetTunnelCoroutine(this.$manager, this.$tunnelRef, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((ResetTunnelCoroutine) h((U2.t_2) obj, (Continuation) obj2)).l(Unit.INSTANCE);
    }

    @Override
    public final Object l(Object obj) {
        y1.h_2.getCOROUTINE_SUSPENDED();
        // A failed incoming result is rethrown here, before updateStatus runs.
        ResultKt.throwOnFailure(obj);
        TunnelService.updateStatus(this.$manager, this.$tunnelRef, "");
        return Unit.INSTANCE;
    }
}
