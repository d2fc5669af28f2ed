/*
 * Reports a captured Throwable through TunnelService.reportMessage, tied to the captured handle.
 * The text is the throwable's simple class name and its message, joined by a colon and a space.
 */
package app.tunnel.stats;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import channel.TunnelHandle;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import tasks.SuspendTask;

public final class ReportExceptionCoroutine extends SuspendTask implements Function2 {
    public final Throwable $e;
    public final TunnelService $manager;
    public final TunnelHandle $tunnelRef;

    public ReportExceptionCoroutine(TunnelService tunnelService, TunnelHandle tunnelHandle, Throwable th, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$tunnelRef = tunnelHandle;
        this.$e = th;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        TunnelService tunnelService = this.$manager;
        // Makes a new instance for each start, keeping the same service, handle and throwable.
        return new ReportExceptionCoroutine(tunnelService, this.$tunnelRef, this.$e, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReportExceptionCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        TunnelService tunnelService = this.$manager;
        TunnelHandle tunnelHandle = this.$tunnelRef;
        Throwable th = this.$e;
        // For an IOException with message "timeout" this passes "IOException: timeout". A null
        // message is concatenated as the text "null", which gives "IOException: null".
        TunnelService.reportMessage(tunnelService, th.getClass().getSimpleName() + ": " + th.getMessage(), tunnelHandle);
        return Unit.INSTANCE;
    }
}
