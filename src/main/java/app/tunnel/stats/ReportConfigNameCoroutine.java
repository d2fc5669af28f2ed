/*
 * Builds a message from the reason of the captured BadConfigException and hands it to
 * TunnelService.reportMessage together with the captured handle. The body runs once and never
 * suspends.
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

public final class ReportConfigNameCoroutine extends SuspendTask implements Function2 {
    public final TunnelService manager;
    public final BadConfigException exception;
    public final TunnelHandle callback;

    public ReportConfigNameCoroutine(TunnelService manager, TunnelHandle callback, BadConfigException exception, Continuation continuation) {
        super(continuation);
        this.manager = manager;
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        TunnelService manager = this.manager;
        // Creates a fresh instance carrying all three captured values, so each start works on its
        // own instance bound to the given continuation.
        return new ReportConfigNameCoroutine(manager, this.callback, this.exception, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReportConfigNameCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows a failed incoming result, so no message is reported.
        ResultKt.throwOnFailure(result);
        String message = String.valueOf(this.exception.getReason());
        TunnelService.reportMessage(this.manager, message, this.callback);
        return Unit.INSTANCE;
    }
}
