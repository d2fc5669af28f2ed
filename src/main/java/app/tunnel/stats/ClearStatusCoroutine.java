/*
 * Passes an empty string to TunnelService.updateStatus for the captured service and handle, then
 * finishes with Unit without suspending.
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

public final class ClearStatusCoroutine extends SuspendTask implements Function2 {
    public final TunnelService manager;
    public final TunnelHandle callback;

    public ClearStatusCoroutine(TunnelService manager, TunnelHandle callback, Continuation continuation) {
        super(continuation);
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Makes a new instance with the same service and handle for each start, bound to the
        // continuation passed in.
        return new ClearStatusCoroutine(this.manager, this.callback, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ClearStatusCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // When the incoming result is a failure, it is rethrown and the status update does not
        // happen.
        ResultKt.throwOnFailure(result);
        TunnelService.updateStatus(this.manager, this.callback, "");
        return Unit.INSTANCE;
    }
}
