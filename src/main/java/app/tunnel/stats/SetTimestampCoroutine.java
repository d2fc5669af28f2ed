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
    public final TunnelService $manager;
    public final TunnelHandle $tunnelRef;

    public SetTimestampCoroutine(TunnelService tunnelService, TunnelHandle tunnelHandle, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$tunnelRef = tunnelHandle;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SetTimestampCoroutine(this.$manager, this.$tunnelRef, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SetTimestampCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        String str = TunnelService.DEFAULT_STRING;
        // q is read when the body runs, not when the coroutine is created, so the value reflects
        // the moment of execution.
        Long timestamp = new Long(TunnelManager.getConnectedSince());
        TunnelService.updateStatus(this.$manager, this.$tunnelRef, timestamp);
        return Unit.INSTANCE;
    }
}
