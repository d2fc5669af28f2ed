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
    public final Throwable error;
    public final TunnelService manager;
    public final TunnelHandle callback;

    public ReportExceptionCoroutine(TunnelService manager, TunnelHandle callback, Throwable error, Continuation continuation) {
        super(continuation);
        this.manager = manager;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        TunnelService manager = this.manager;
        // Makes a new instance for each start, keeping the same service, handle and throwable.
        return new ReportExceptionCoroutine(manager, this.callback, this.error, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReportExceptionCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        TunnelService manager = this.manager;
        TunnelHandle callback = this.callback;
        Throwable error = this.error;
        // For an IOException with message "timeout" this passes "IOException: timeout". A null
        // message is concatenated as the text "null", which gives "IOException: null".
        TunnelService.reportMessage(manager, error.getClass().getSimpleName() + ": " + error.getMessage(), callback);
        return Unit.INSTANCE;
    }
}
