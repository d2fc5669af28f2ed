/*
 * Passes a captured value of any type, unchanged, to the handle's d method and completes with Unit
 * without suspending.
 */
package app.tunnel.stats;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class PostValueCoroutine extends z1.h_2 implements F1.c_2 {
    public final Object $value;
    public final m1.k $tunnelRef;

    public PostValueCoroutine(m1.k tunnelHandle, Object obj, Continuation continuation) {
        super(continuation);
        this.$tunnelRef = tunnelHandle;
        this.$value = obj;
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        // The value reference is carried into each new instance together with the handle.
        return new PostValueCoroutine(this.$tunnelRef, this.$value, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((PostValueCoroutine) h((U2.t_2) obj, (Continuation) obj2)).l(Unit.INSTANCE);
    }

    @Override
    public final Object l(Object obj) {
        y1.h_2.getCOROUTINE_SUSPENDED();
        // If the incoming result is a failure, it is rethrown and d is not called.
        ResultKt.throwOnFailure(obj);
        this.$tunnelRef.d(this.$value);
        return Unit.INSTANCE;
    }
}
