/*
 * Derives a message from the captured BadConfigException's reason and forwards it, with the
 * captured handle, to TunnelService.reportMessage. The body has no suspension point and returns
 * Unit.
 */
package app.tunnel.stats;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import channel.TunnelHandle;
import com.wireguard.config.BadConfigException;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import tasks.SuspendTask;

public final class ReportConfigNameAsyncCoroutine extends SuspendTask implements Function2 {
    public final TunnelService $manager;
    public final BadConfigException $setup;
    public final TunnelHandle $tunnelRef;

    public ReportConfigNameAsyncCoroutine(TunnelService tunnelService, TunnelHandle tunnelHandle, BadConfigException configHolder, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$tunnelRef = tunnelHandle;
        this.$setup = configHolder;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        TunnelService tunnelService = this.$manager;
        // Each start works on a new instance holding the same service, handle and holder, bound to
        // the supplied continuation.
        return new ReportConfigNameAsyncCoroutine(tunnelService, this.$tunnelRef, this.$setup, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReportConfigNameAsyncCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed incoming result is rethrown before the message is built.
        ResultKt.throwOnFailure(obj);
        String message = String.valueOf(this.$setup.getReason());
        TunnelService.reportMessage(this.$manager, message, this.$tunnelRef);
        return Unit.INSTANCE;
    }
}
