/*
 * Boxes the long returned by TunnelManager.getConnectedSince() into a Long and passes it to TunnelService.updateStatus
 * with the captured service and handle. The status therefore gets a number, where the clearing
 * variants pass an empty string.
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
import vpn.TunnelManager;

public final class SetTimestampCoroutine extends SuspendTask implements Function2 {
    public final TunnelService manager;
    public final TunnelHandle callback;

    public SetTimestampCoroutine(TunnelService manager, TunnelHandle callback, Continuation continuation) {
        super(continuation);
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SetTimestampCoroutine(this.manager, this.callback, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SetTimestampCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        // Time is read when the body runs, not when the coroutine is created, so the value reflects
        // the moment of execution.
        long timestamp = TunnelManager.getConnectedSince();
        TunnelService.updateStatus(this.manager, this.callback, timestamp);
        return Unit.INSTANCE;
    }
}
