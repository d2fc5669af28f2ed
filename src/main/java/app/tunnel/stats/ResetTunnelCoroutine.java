/*
 * Calls TunnelService.updateStatus with the captured service, the captured handle and an empty
 * string, then returns Unit; the body never suspends.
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

public final class ResetTunnelCoroutine extends SuspendTask implements Function2 {
    public final TunnelService manager;
    public final TunnelHandle callback;

    public ResetTunnelCoroutine(TunnelService manager, TunnelHandle callback, Continuation continuation) {
        super(continuation);
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Copies the captured service and handle into a new instance tied to the given
        // continuation, ignoring the first argument.
        return new ResetTunnelCoroutine(this.manager, this.callback, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ResetTunnelCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed incoming result is rethrown here, before updateStatus runs.
        ResultKt.throwOnFailure(result);
        TunnelService.updateStatus(this.manager, this.callback, "");
        return Unit.INSTANCE;
    }
}
