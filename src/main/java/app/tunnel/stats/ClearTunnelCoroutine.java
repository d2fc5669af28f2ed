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
    public final TunnelService $manager;
    public final TunnelHandle $tunnelRef;

    public ClearTunnelCoroutine(TunnelService tunnelService, TunnelHandle tunnelHandle, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$tunnelRef = tunnelHandle;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets a fresh instance with the same captured service and handle, bound to the
        // given continuation.
        return new ClearTunnelCoroutine(this.$manager, this.$tunnelRef, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ClearTunnelCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows a failed incoming result, so updateStatus is skipped in that case.
        ResultKt.throwOnFailure(obj);
        TunnelService.updateStatus(this.$manager, this.$tunnelRef, "");
        return Unit.INSTANCE;
    }
}
