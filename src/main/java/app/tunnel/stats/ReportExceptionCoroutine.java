/*
 * Reports a captured Throwable through TunnelService.reportMessage, tied to the captured handle.
 * The text is the throwable's simple class name and its message, joined by a colon and a space.
 */
package app.tunnel.stats;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ReportExceptionCoroutine extends z1.h_2 implements F1.c_2 {
    public final Throwable $e;
    public final TunnelService $manager;
    public final m1.k $tunnelRef;

    public ReportExceptionCoroutine(TunnelService tunnelService, m1.k tunnelHandle, Throwable th, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$tunnelRef = tunnelHandle;
        this.$e = th;
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        TunnelService tunnelService = this.$manager;
        // Makes a new instance for each start, keeping the same service, handle and throwable.
        return new ReportExceptionCoroutine(tunnelService, this.$tunnelRef, this.$e, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((ReportExceptionCoroutine) h((U2.t_2) obj, (Continuation) obj2)).l(Unit.INSTANCE);
    }

    @Override
    public final Object l(Object obj) {
        y1.h_2.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        TunnelService tunnelService = this.$manager;
        m1.k tunnelHandle = this.$tunnelRef;
        Throwable th = this.$e;
        // For an IOException with message "timeout" this passes "IOException: timeout". A null
        // message is concatenated as the text "null", which gives "IOException: null".
        TunnelService.reportMessage(tunnelService, th.getClass().getSimpleName() + ": " + th.getMessage(), tunnelHandle);
        return Unit.INSTANCE;
    }
}
