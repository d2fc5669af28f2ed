/*
 * Coroutine body that records a new connection state string in the static
 * TunnelService.currentState. If a state sink is attached, it also emits that state in lower case.
 * The stored value keeps the caller's casing; only the emitted copy is lower-cased.
 */
package app.tunnel.stats;

import java.util.Locale;

import kotlinx.coroutines.CoroutineScope;
import events.Emitter;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import tasks.SuspendTask;

/**
 * Uloží nový stav do {@link TunnelService#currentState} a publikuje jej malými písmeny
 * do {@link TunnelService#stateSink}.
 */
public final class PublishName extends SuspendTask implements Function2 {
    public final String value;
    public final TunnelService manager;

    public PublishName(TunnelService tunnelService, String state, Continuation continuation) {
        super(continuation);
        this.value = state;
        this.manager = tunnelService;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PublishName) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PublishName(this.manager, this.value, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        // Written before the sink check, so the shared state changes even when nobody is
        // listening.
        TunnelService.currentState = this.value;
        Emitter emitter = this.manager.stateSink;
        if (emitter != null) {
            emitter.emit(this.value.toLowerCase(Locale.ROOT));
        }
        return Unit.INSTANCE;
    }
}
