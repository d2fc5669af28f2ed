/*
 * Passes an empty string to TunnelService.updateStatus for the captured service and handle, then
 * finishes with Unit without suspending.
 */
package app.tunnel.stats;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ClearStatusCoroutine extends z1.h_2 implements F1.c_2 {
    public final TunnelService $manager;
    public final m1.k $tunnelRef;

    public ClearStatusCoroutine(TunnelService tunnelService, m1.k tunnelHandle, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$tunnelRef = tunnelHandle;
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        // Makes a new instance with the same service and handle for each start, bound to the
        // continuation passed in.
        return new ClearStatusCoroutine(this.$manager, this.$tunnelRef, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((ClearStatusCoroutine) h((U2.t_2) obj, (Continuation) obj2)).l(Unit.INSTANCE);
    }

    @Override
    public final Object l(Object obj) {
        y1.h_2.getCOROUTINE_SUSPENDED();
        // When the incoming result is a failure, it is rethrown and the status update does not
        // happen.
        ResultKt.throwOnFailure(obj);
        TunnelService.updateStatus(this.$manager, this.$tunnelRef, "");
        return Unit.INSTANCE;
    }
}
