/*
 * Hands a captured message string straight to the handle's error method, with two null arguments.
 * Unlike the other report bodies, it holds no TunnelService and does not go through reportMessage.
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

public final class ReportErrorCoroutine extends SuspendTask implements Function2 {
    public final String message;
    public final TunnelHandle callback;

    public ReportErrorCoroutine(TunnelHandle callback, String message, Continuation continuation) {
        super(continuation);
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Only the handle and the message are carried into each new instance.
        return new ReportErrorCoroutine(this.callback, this.message, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReportErrorCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows a failed incoming result, so error is never called in that case.
        ResultKt.throwOnFailure(result);
        TunnelHandle callback = this.callback;
        String message = this.message;
        callback.error(message, null, null);
        return Unit.INSTANCE;
    }
}
