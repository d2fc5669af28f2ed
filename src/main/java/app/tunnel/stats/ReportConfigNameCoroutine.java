/*
 * Builds a message with G1.i_2.n from the g field of the captured holder and hands it to
 * TunnelService.reportMessage together with the captured handle. The body runs once and never
 * suspends.
 */
package app.tunnel.stats;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ReportConfigNameCoroutine extends z1.h_2 implements F1.c_2 {
    public final TunnelService $manager;
    public final O0.b_2 $setup;
    public final m1.k $tunnelRef;

    public ReportConfigNameCoroutine(TunnelService tunnelService, m1.k tunnelHandle, O0.b_2 configHolder, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$tunnelRef = tunnelHandle;
        this.$setup = configHolder;
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        TunnelService tunnelService = this.$manager;
        // Creates a fresh instance carrying all three captured values, so each start works on its
        // own instance bound to the given continuation.
        return new ReportConfigNameCoroutine(tunnelService, this.$tunnelRef, this.$setup, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((ReportConfigNameCoroutine) h((U2.t_2) obj, (Continuation) obj2)).l(Unit.INSTANCE);
    }

    @Override
    public final Object l(Object obj) {
        y1.h_2.getCOROUTINE_SUSPENDED();
        // Rethrows a failed incoming result, so no message is reported.
        ResultKt.throwOnFailure(obj);
        String message = G1.i_2.n(this.$setup.g);
        TunnelService.reportMessage(this.$manager, message, this.$tunnelRef);
        return Unit.INSTANCE;
    }
}
