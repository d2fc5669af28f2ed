/*
 * Calls b on the captured handle once and returns Unit. The handle is the only captured state, and
 * the body never suspends.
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

public final class ShutdownCoroutine extends SuspendTask implements Function2 {
    public final TunnelHandle $tunnelRef;

    public ShutdownCoroutine(TunnelHandle tunnelHandle, Continuation continuation) {
        super(continuation);
        this.$tunnelRef = tunnelHandle;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Makes a new instance for each start, carrying just the handle.
        return new ShutdownCoroutine(this.$tunnelRef, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShutdownCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed incoming result is rethrown, which skips the call to b.
        ResultKt.throwOnFailure(obj);
        this.$tunnelRef.notImplemented();
        return Unit.INSTANCE;
    }
}
