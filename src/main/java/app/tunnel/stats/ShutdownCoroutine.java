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
    public final TunnelHandle callback;

    public ShutdownCoroutine(TunnelHandle callback, Continuation continuation) {
        super(continuation);
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Makes a new instance for each start, carrying just the handle.
        return new ShutdownCoroutine(this.callback, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ShutdownCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed incoming result is rethrown, which skips the call to notImplemented.
        ResultKt.throwOnFailure(result);
        this.callback.notImplemented();
        return Unit.INSTANCE;
    }
}
