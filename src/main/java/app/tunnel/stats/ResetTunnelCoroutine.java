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
    public final TunnelService $manager;
    public final TunnelHandle $tunnelRef;

    public ResetTunnelCoroutine(TunnelService tunnelService, TunnelHandle tunnelHandle, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$tunnelRef = tunnelHandle;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies the captured service and handle into a new instance tied to the given
        // continuation, ignoring the first argument.
        return new ResetTunnelCoroutine(this.$manager, this.$tunnelRef, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ResetTunnelCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed incoming result is rethrown here, before updateStatus runs.
        ResultKt.throwOnFailure(obj);
        TunnelService.updateStatus(this.$manager, this.$tunnelRef, "");
        return Unit.INSTANCE;
    }
}
