/*
 * Builds a message from the reason of the captured BadConfigException and hands it to
 * TunnelService.reportMessage together with the captured handle. The body runs once and never
 * suspends.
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

public final class ReportConfigNameCoroutine extends SuspendTask implements Function2 {
    public final TunnelService $manager;
    public final BadConfigException $setup;
    public final TunnelHandle $tunnelRef;

    public ReportConfigNameCoroutine(TunnelService tunnelService, TunnelHandle tunnelHandle, BadConfigException configHolder, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$tunnelRef = tunnelHandle;
        this.$setup = configHolder;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        TunnelService tunnelService = this.$manager;
        // Creates a fresh instance carrying all three captured values, so each start works on its
        // own instance bound to the given continuation.
        return new ReportConfigNameCoroutine(tunnelService, this.$tunnelRef, this.$setup, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReportConfigNameCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows a failed incoming result, so no message is reported.
        ResultKt.throwOnFailure(obj);
        String message = String.valueOf(this.$setup.getReason());
        TunnelService.reportMessage(this.$manager, message, this.$tunnelRef);
        return Unit.INSTANCE;
    }
}
