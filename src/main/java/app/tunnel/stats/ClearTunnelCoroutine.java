/*
 * Runs TunnelService.updateStatus once for the captured service and handle, passing an empty
 * string as the value, and completes without suspending.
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

public final class ClearTunnelCoroutine extends SuspendTask implements Function2 {
    public final TunnelService manager;
    public final TunnelHandle callback;

    public ClearTunnelCoroutine(TunnelService manager, TunnelHandle callback, Continuation continuation) {
        super(continuation);
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each start gets a fresh instance with the same captured service and handle, bound to the
        // given continuation.
        return new ClearTunnelCoroutine(this.manager, this.callback, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ClearTunnelCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows a failed incoming result, so updateStatus is skipped in that case.
        ResultKt.throwOnFailure(result);
        TunnelService.updateStatus(this.manager, this.callback, "");
        return Unit.INSTANCE;
    }
}
