/*
 * Coroutine body that pushes an all-zero traffic snapshot to the manager's stats sink, so
 * listeners see totals, speeds and duration reset. The sink is read when the task runs, and the
 * reset is skipped when none is attached. Nothing suspends, and it returns Unit.
 */
package app.tunnel.stats;

import java.io.Serializable;

import kotlinx.coroutines.CoroutineScope;
import events.Emitter;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import tasks.SuspendTask;

/**
 * Vynuluje statistiky provozu a dobu připojení v {@link TunnelService#statsSink}.
 */
public final class TrafficReset extends SuspendTask implements Function2 {

    public final TunnelService manager;

    public TrafficReset(TunnelService tunnelService, Continuation continuation) {
        super(continuation);
        this.manager = tunnelService;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((TrafficReset) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new TrafficReset(this.manager, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        Emitter emitter = this.manager.statsSink;
        // With no sink the reset is simply dropped; nothing is stored to be sent later.
        if (emitter != null) {
            // Five entries reach hashMapOf: four Integer zeros and duration as the text
            // 00:00:00. A consumer reading these keys therefore sees mixed value types, and the
            // built map is cast to Serializable for emit.
            emitter.emit((Serializable) MapsKt.hashMapOf(new Pair[]{
                    new Pair("totalDownload", Integer.valueOf(0)),
                    new Pair("totalUpload", Integer.valueOf(0)),
                    new Pair("downloadSpeed", Integer.valueOf(0)),
                    new Pair("uploadSpeed", Integer.valueOf(0)),
                    new Pair("duration", "00:00:00")
            }));
        }
        return Unit.INSTANCE;
    }
}
