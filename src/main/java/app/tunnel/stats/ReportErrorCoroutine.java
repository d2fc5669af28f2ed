/*
 * Hands a captured message string straight to the handle's a method, with two null arguments.
 * Unlike the other report bodies, it holds no TunnelService and does not go through reportMessage.
 */
package app.tunnel.stats;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ReportErrorCoroutine extends z1.h_2 implements F1.c_2 {
    public final String $message;
    public final m1.k $tunnelRef;

    public ReportErrorCoroutine(m1.k tunnelHandle, String str, Continuation continuation) {
        super(continuation);
        this.$tunnelRef = tunnelHandle;
        this.$message = str;
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        // Only the handle and the message are carried into each new instance.
        return new ReportErrorCoroutine(this.$tunnelRef, this.$message, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((ReportErrorCoroutine) h((U2.t_2) obj, (Continuation) obj2)).l(Unit.INSTANCE);
    }

    @Override
    public final Object l(Object obj) {
        y1.h_2.getCOROUTINE_SUSPENDED();
        // Rethrows a failed incoming result, so a is never called in that case.
        ResultKt.throwOnFailure(obj);
        m1.k tunnelHandle = this.$tunnelRef;
        String str = this.$message;
        tunnelHandle.a(str, null, null);
        return Unit.INSTANCE;
    }
}
