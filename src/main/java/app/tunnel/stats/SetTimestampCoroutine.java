/*
 * Boxes the long returned by b2.y_2.q() into a Long and passes it to TunnelService.updateStatus
 * with the captured service and handle. The status therefore gets a number, where the clearing
 * variants pass an empty string.
 */
package app.tunnel.stats;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SetTimestampCoroutine extends z1.h_2 implements F1.c_2 {
    public final TunnelService $manager;
    public final m1.k $tunnelRef;

    public SetTimestampCoroutine(TunnelService tunnelService, m1.k tunnelHandle, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$tunnelRef = tunnelHandle;
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        return new SetTimestampCoroutine(this.$manager, this.$tunnelRef, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((SetTimestampCoroutine) h((U2.t_2) obj, (Continuation) obj2)).l(Unit.INSTANCE);
    }

    @Override
    public final Object l(Object obj) {
        y1.h_2.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        String str = TunnelService.DEFAULT_STRING;
        // q is read when the body runs, not when the coroutine is created, so the value reflects
        // the moment of execution.
        Long timestamp = new Long(b2.y_2.q());
        TunnelService.updateStatus(this.$manager, this.$tunnelRef, timestamp);
        return Unit.INSTANCE;
    }
}
