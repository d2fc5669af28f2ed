/*
 * Derives a message from the captured holder's g field through G1.i_2.n and forwards it, with the
 * captured handle, to TunnelService.reportMessage. The body has no suspension point and returns
 * Unit.
 */
package app.tunnel.stats;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ReportConfigNameAsyncCoroutine extends z1.h_2 implements F1.c_2 {
    public final TunnelService $manager;
    public final O0.b_2 $setup;
    public final m1.k $tunnelRef;

    public ReportConfigNameAsyncCoroutine(TunnelService tunnelService, m1.k tunnelHandle, O0.b_2 configHolder, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$tunnelRef = tunnelHandle;
        this.$setup = configHolder;
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        TunnelService tunnelService = this.$manager;
        // Each start works on a new instance holding the same service, handle and holder, bound to
        // the supplied continuation.
        return new ReportConfigNameAsyncCoroutine(tunnelService, this.$tunnelRef, this.$setup, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((ReportConfigNameAsyncCoroutine) h((U2.t_2) obj, (Continuation) obj2)).l(Unit.INSTANCE);
    }

    @Override
    public final Object l(Object obj) {
        y1.h_2.getCOROUTINE_SUSPENDED();
        // A failed incoming result is rethrown before the message is built.
        ResultKt.throwOnFailure(obj);
        String message = G1.i_2.n(this.$setup.g);
        TunnelService.reportMessage(this.$manager, message, this.$tunnelRef);
        return Unit.INSTANCE;
    }
}
