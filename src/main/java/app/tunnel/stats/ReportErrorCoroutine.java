/*
 * Hands a captured message string straight to the handle's a method, with two null arguments.
 * Unlike the other report bodies, it holds no TunnelService and does not go through reportMessage.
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

public final class ReportErrorCoroutine extends SuspendTask implements Function2 {
    public final String $message;
    public final TunnelHandle $tunnelRef;

    public ReportErrorCoroutine(TunnelHandle tunnelHandle, String str, Continuation continuation) {
        super(continuation);
        this.$tunnelRef = tunnelHandle;
        this.$message = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Only the handle and the message are carried into each new instance.
        return new ReportErrorCoroutine(this.$tunnelRef, this.$message, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReportErrorCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows a failed incoming result, so a is never called in that case.
        ResultKt.throwOnFailure(obj);
        TunnelHandle tunnelHandle = this.$tunnelRef;
        String str = this.$message;
        tunnelHandle.error(str, null, null);
        return Unit.INSTANCE;
    }
}
