/*
 * Passes a captured value of any type, unchanged, to the handle's success method and completes with Unit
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
    public final Object value;
    public final TunnelHandle callback;

    public PostValueCoroutine(TunnelHandle callback, Object value, Continuation continuation) {
        super(continuation);
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The value reference is carried into each new instance together with the handle.
        return new PostValueCoroutine(this.callback, this.value, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PostValueCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // If the incoming result is a failure, it is rethrown and success is not called.
        ResultKt.throwOnFailure(result);
        this.callback.success(this.value);
        return Unit.INSTANCE;
    }
}
