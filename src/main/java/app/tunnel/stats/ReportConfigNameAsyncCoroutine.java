/*
 * Derives a message from the captured BadConfigException's reason and forwards it, with the
 * captured handle, to TunnelService.reportMessage. The body has no suspension point and returns
 * Unit.
 */
package app.tunnel.stats;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import channel.TunnelHandle;
import com.wireguard.config.BadConfigException;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import tasks.SuspendTask;

public final class ReportConfigNameAsyncCoroutine extends SuspendTask implements Function2 {
    public final TunnelService manager;
    public final BadConfigException exception;
    public final TunnelHandle callback;

    public ReportConfigNameAsyncCoroutine(TunnelService manager, TunnelHandle callback, BadConfigException exception, Continuation continuation) {
        super(continuation);
        this.manager = manager;
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        TunnelService manager = this.manager;
        // Each start works on a new instance holding the same service, handle and holder, bound to
        // the supplied continuation.
        return new ReportConfigNameAsyncCoroutine(manager, this.callback, this.exception, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReportConfigNameAsyncCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed incoming result is rethrown before the message is built.
        ResultKt.throwOnFailure(result);
        String message = String.valueOf(this.exception.getReason());
        TunnelService.reportMessage(this.manager, message, this.callback);
        return Unit.INSTANCE;
    }
}
