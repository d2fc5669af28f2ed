/*
 * Coroutine body that turns a Tunnel.State into a state string through the manager's updateState.
 * The first enum constant means disconnected: it also clears running and stops
 * VpnForegroundService. The constant at ordinal 2 means connected, and every other ordinal is
 * published as wait_connection.
 */
package app.tunnel.stats;

import android.content.Context;
import android.content.Intent;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import ralrolix.group.wireguard_flutter.VpnForegroundService;
import tasks.SuspendTask;
import com.wireguard.android.backend.Tunnel;

public final class HandleState extends SuspendTask implements Function2 {
    public final Tunnel.State state;
    public final TunnelService manager;

    public HandleState(Tunnel.State tunnelState, TunnelService tunnelService, Continuation continuation) {
        super(continuation);
        this.state = tunnelState;
        this.manager = tunnelService;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((HandleState) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new HandleState(this.state, this.manager, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        // Branching relies on ordinal(), so reordering the Tunnel.State constants changes which
        // branch each state takes.
        int ordinal = this.state.ordinal();
        if (ordinal == 0) {
            this.manager.updateState("disconnected");
            this.manager.running = false;
            Context context = this.manager.context;
            // context is read twice and both reads must be non-null. If it is missing, the
            // uninitialised-property exception is thrown after the state and running have already
            // been updated.
            if (context != null) {
                Context serviceContext = this.manager.context;
                if (serviceContext != null) {
                    // stopService with an explicit Intent targets VpnForegroundService directly;
                    // if the service is not running, the call just returns false.
                    context.stopService(new Intent(serviceContext, VpnForegroundService.class));
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        // For example, ordinal 1 lands here and publishes wait_connection, as would any ordinal
        // above 2.
        if (ordinal != 2) {
            this.manager.updateState("wait_connection");
            return Unit.INSTANCE;
        }
        this.manager.updateState("connected");
        return Unit.INSTANCE;
    }
}
