/*
 * Passes a captured value of any type, unchanged, to the handle's d method and completes with Unit
 * without suspending.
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

public final class PostValueCoroutine extends SuspendTask implements Function2 {
    public final Object $value;
    public final TunnelHandle $tunnelRef;

    public PostValueCoroutine(TunnelHandle tunnelHandle, Object obj, Continuation continuation) {
        super(continuation);
        this.$tunnelRef = tunnelHandle;
        this.$value = obj;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The value reference is carried into each new instance together with the handle.
        return new PostValueCoroutine(this.$tunnelRef, this.$value, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PostValueCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // If the incoming result is a failure, it is rethrown and d is not called.
        ResultKt.throwOnFailure(obj);
        this.$tunnelRef.success(this.$value);
        return Unit.INSTANCE;
    }
}
