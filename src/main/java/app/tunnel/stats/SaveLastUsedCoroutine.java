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
    public final String $configName;
    public final TunnelService $manager;

    public SaveLastUsedCoroutine(TunnelService tunnelService, String str, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$configName = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SaveLastUsedCoroutine(this.$manager, this.$configName, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveLastUsedCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        TunnelService tunnelService = this.$manager;
        // tunnelName and then context must already be set; if either is null, the body stops at
        // throw null before anything is written.
        String str = tunnelService.tunnelName;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tunnelName");
            throw null;
        }
        Context context = tunnelService.context;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        // Mode 0 is MODE_PRIVATE. Both keys go into one editor, so apply commits them together,
        // with the disk write done asynchronously.
        SharedPreferences.Editor edit = context.getSharedPreferences("vpn_prefs", 0).edit();
        edit.putString("last_used_tunnel", str);
        edit.putString("last_used_config", this.$configName);
        edit.apply();
        Log.i(this.$manager.logTag, "Saved last used tunnel: " + str);
        return Unit.INSTANCE;
    }
}
