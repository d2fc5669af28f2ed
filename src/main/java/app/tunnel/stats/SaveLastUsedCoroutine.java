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

public final class SaveLastUsedCoroutine extends z1.h_2 implements F1.c_2 {
    public final String $configName;
    public final TunnelService $manager;

    public SaveLastUsedCoroutine(TunnelService tunnelService, String str, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
        this.$configName = str;
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        return new SaveLastUsedCoroutine(this.$manager, this.$configName, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((SaveLastUsedCoroutine) h((U2.t_2) obj, (Continuation) obj2)).l(Unit.INSTANCE);
    }

    @Override
    public final Object l(Object obj) {
        y1.h_2.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        TunnelService tunnelService = this.$manager;
        // tunnelName and then context must already be set; if either is null, the body stops at
        // throw null before anything is written.
        String str = tunnelService.tunnelName;
        if (str == null) {
            G1.j_2.j("tunnelName");
            throw null;
        }
        Context context = tunnelService.context;
        if (context == null) {
            G1.j_2.j("context");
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
