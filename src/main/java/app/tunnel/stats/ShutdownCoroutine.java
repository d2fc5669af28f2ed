/*
 * Calls b on the captured handle once and returns Unit. The handle is the only captured state, and
 * the body never suspends.
 */
package app.tunnel.stats;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ShutdownCoroutine extends z1.h_2 implements F1.c_2 {
    public final m1.k $tunnelRef;

    public ShutdownCoroutine(m1.k tunnelHandle, Continuation continuation) {
        super(continuation);
        this.$tunnelRef = tunnelHandle;
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        // Makes a new instance for each start, carrying just the handle.
        return new ShutdownCoroutine(this.$tunnelRef, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((ShutdownCoroutine) h((U2.t_2) obj, (Continuation) obj2)).l(Unit.INSTANCE);
    }

    @Override
    public final Object l(Object obj) {
        y1.h_2.getCOROUTINE_SUSPENDED();
        // A failed incoming result is rethrown, which skips the call to b.
        ResultKt.throwOnFailure(obj);
        this.$tunnelRef.b();
        return Unit.INSTANCE;
    }
}
