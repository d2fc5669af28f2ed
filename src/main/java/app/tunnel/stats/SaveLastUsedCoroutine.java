/*
 * Stores the service's current tunnel name and the captured config text in the private vpn_prefs
 * store, then logs the saved name. These are the same keys RestoreStateCoroutine reads back on
 * reopen. The body runs straight through without suspending.
 */
package app.tunnel.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import tasks.SuspendTask;

public final class SaveLastUsedCoroutine extends SuspendTask implements Function2 {
    public final String config;
    public final TunnelService manager;

    public SaveLastUsedCoroutine(TunnelService manager, String config, Continuation continuation) {
        super(continuation);
        this.manager = manager;
        this.config = config;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SaveLastUsedCoroutine(this.manager, this.config, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SaveLastUsedCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        TunnelService manager = this.manager;
        // tunnelName and then context must already be set; if either is null, the body stops at
        // throw null before anything is written.
        String tunnelName = manager.tunnelName;
        if (tunnelName == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tunnelName");
            throw null;
        }
        Context context = manager.context;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        // Both keys go into one editor, so apply commits them together,
        // with the disk write done asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE).edit();
        editor.putString("last_used_tunnel", tunnelName);
        editor.putString("last_used_config", this.config);
        editor.apply();
        Log.i(this.manager.logTag, "Saved last used tunnel: " + tunnelName);
        return Unit.INSTANCE;
    }
}
