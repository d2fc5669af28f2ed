/*
 * Forwards only the message text of a captured Throwable to TunnelService.reportMessage with the
 * captured handle. It leaves out the class name that ReportExceptionCoroutine adds.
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

public final class ReportMessageCoroutine extends SuspendTask implements Function2 {
    public final Throwable $e;
    public final TunnelService $manager;
    public final TunnelHandle $tunnelRef;

    public ReportMessageCoroutine(TunnelService tunnelService, TunnelHandle tunnelHandle, Throwable th, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$tunnelRef = tunnelHandle;
        this.$e = th;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        TunnelService tunnelService = this.$manager;
        // Builds a fresh instance holding the same service, handle and throwable for each start.
        return new ReportMessageCoroutine(tunnelService, this.$tunnelRef, this.$e, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReportMessageCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        TunnelService tunnelService = this.$manager;
        TunnelHandle tunnelHandle = this.$tunnelRef;
        // String.valueOf turns a null message into the text "null", so reportMessage always
        // receives a non-null string. A message "refused" is passed as "refused".
        String message = String.valueOf(this.$e.getMessage());
        TunnelService.reportMessage(tunnelService, message, tunnelHandle);
        return Unit.INSTANCE;
    }
}
