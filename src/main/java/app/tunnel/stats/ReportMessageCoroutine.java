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
    public final Throwable error;
    public final TunnelService manager;
    public final TunnelHandle callback;

    public ReportMessageCoroutine(TunnelService manager, TunnelHandle callback, Throwable error, Continuation continuation) {
        super(continuation);
        this.manager = manager;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        TunnelService manager = this.manager;
        // Builds a fresh instance holding the same service, handle and throwable for each start.
        return new ReportMessageCoroutine(manager, this.callback, this.error, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReportMessageCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        TunnelService manager = this.manager;
        TunnelHandle callback = this.callback;
        // String.valueOf turns a null message into the text "null", so reportMessage always
        // receives a non-null string. A message "refused" is passed as "refused".
        String message = String.valueOf(this.error.getMessage());
        TunnelService.reportMessage(manager, message, callback);
        return Unit.INSTANCE;
    }
}
