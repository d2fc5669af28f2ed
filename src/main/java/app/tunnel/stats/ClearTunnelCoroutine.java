/*
 * Runs TunnelService.updateStatus once for the captured service and handle, passing an empty
 * string as the value, and completes without suspending.
 */
package app.tunnel.stats;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ClearTunnelCoroutine extends z1.h_2 implements F1.c_2 {
    public final TunnelService $manager;
    public final m1.k $tunnelRef;

    public ClearTunnelCoroutine(TunnelService tunnelService, m1.k tunnelHandle, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$tunnelRef = tunnelHandle;
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        // Each start gets a fresh instance with the same captured service and handle, bound to the
        // given continuation.
        return new ClearTunnelCoroutine(this.$manager, this.$tunnelRef, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((ClearTunnelCoroutine) h((U2.t_2) obj, (Continuation) obj2)).l(Unit.INSTANCE);
    }

    @Override
    public final Object l(Object obj) {
        y1.h_2.getCOROUTINE_SUSPENDED();
        // Rethrows a failed incoming result, so updateStatus is skipped in that case.
        ResultKt.throwOnFailure(obj);
        TunnelService.updateStatus(this.$manager, this.$tunnelRef, "");
        return Unit.INSTANCE;
    }
}
