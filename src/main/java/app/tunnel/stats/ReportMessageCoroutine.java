/*
 * Forwards only the message text of a captured Throwable to TunnelService.reportMessage with the
 * captured handle. It leaves out the class name that ReportExceptionCoroutine adds.
 */
package app.tunnel.stats;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ReportMessageCoroutine extends z1.h_2 implements F1.c_2 {
    public final Throwable $e;
    public final TunnelService $manager;
    public final m1.k $tunnelRef;

    public ReportMessageCoroutine(TunnelService tunnelService, m1.k tunnelHandle, Throwable th, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$tunnelRef = tunnelHandle;
        this.$e = th;
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        TunnelService tunnelService = this.$manager;
        // Builds a fresh instance holding the same service, handle and throwable for each start.
        return new ReportMessageCoroutine(tunnelService, this.$tunnelRef, this.$e, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((ReportMessageCoroutine) h((U2.t_2) obj, (Continuation) obj2)).l(Unit.INSTANCE);
    }

    @Override
    public final Object l(Object obj) {
        y1.h_2.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        TunnelService tunnelService = this.$manager;
        m1.k tunnelHandle = this.$tunnelRef;
        // String.valueOf turns a null message into the text "null", so reportMessage always
        // receives a non-null string. A message "refused" is passed as "refused".
        String message = String.valueOf(this.$e.getMessage());
        TunnelService.reportMessage(tunnelService, message, tunnelHandle);
        return Unit.INSTANCE;
    }
}
