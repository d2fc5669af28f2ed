/*
 * Coroutine body that forwards a stats map supplied by the caller, unchanged, to the manager's
 * stats sink. It skips the emit when no sink is attached. Nothing suspends, and it returns Unit.
 */
package app.tunnel.stats;

import java.io.Serializable;
import java.util.Map;

import kotlinx.coroutines.CoroutineScope;
import events.Emitter;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import tasks.SuspendTask;

/**
 * Publikuje předané statistiky VPN připojení do {@link TunnelService#statsSink}.
 */
public final class PublishStats extends SuspendTask implements Function2 {
    public final TunnelService manager;
    /**
     * Typed Object but always set from a Map in the constructor. create casts it back to Map when
     * copying the task, and invokeSuspend casts it to Serializable for emit, so a map that is not
     * Serializable fails there with ClassCastException.
     */
    public final Object stats;

    public PublishStats(TunnelService tunnelService, Map map, Continuation continuation) {
        super(continuation);
        this.manager = tunnelService;
        this.stats = map;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PublishStats) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PublishStats(this.manager, (Map) this.stats, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        Emitter emitter = this.manager.statsSink;
        if (emitter != null) {
            // The sink is read when the task runs, so a task created before a listener attached
            // still emits if one is present by then.
            emitter.emit((Serializable) this.stats);
        }
        return Unit.INSTANCE;
    }
}
