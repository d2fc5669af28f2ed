/*
 * Coroutine body that checks a requested tunnel name against Tunnel.NAME_PATTERN. On a match
 * it stores the name and display name on the manager, saves the display name to preferences and
 * refreshes the permission flag, then answers the caller with success. On a mismatch it leaves the
 * manager untouched and reports an error through the same callback. Each run answers the callback
 * exactly once on either path.
 */
package app.tunnel.stats;

import android.content.Context;
import android.net.VpnService;

import java.util.regex.Pattern;

import channel.TunnelHandle;
import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import tasks.SuspendTask;
import com.wireguard.android.backend.Tunnel;

/**
 * Nastaví název tunelu a zobrazovaný název VPN, zobrazovaný název uloží do preferencí
 * a zjistí, zda aplikace již má povolení k VPN.
 * Při neplatném názvu ohlásí chybu přes {@link TunnelService#reportError}.
 */
public final class SetDisplayName extends SuspendTask implements Function2 {

    public final String name;
    public final TunnelService manager;
    public final TunnelHandle callback;
    public final String displayName;

    public SetDisplayName(String name, TunnelService tunnelService, TunnelHandle result, String displayName, Continuation continuation) {
        super(continuation);
        this.name = name;
        this.manager = tunnelService;
        this.callback = result;
        this.displayName = displayName;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SetDisplayName) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SetDisplayName(this.name, this.manager, this.callback, this.displayName, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        Pattern namePattern = Tunnel.NAME_PATTERN;
        String name = this.name;
        // matches() requires the whole name to fit the pattern, not just a prefix.
        if (namePattern.matcher(name).matches()) {
            manager.tunnelName = name;
            String display = this.displayName;
            manager.displayName = display;
            Context context = manager.context;
            if (context == null) {
                // context is a late-initialised property, so reaching this point before it is set
                // throws here. By then tunnelName and displayName have already been assigned.
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            // apply() writes the preference asynchronously, so the success callback below can fire
            // before the value reaches disk.
            context.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE).edit().putString("vpn_display_name", display).apply();
            Context prepareContext = manager.context;
            if (prepareContext == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            // VpnService.prepare returns null when the app already holds VPN consent, so null
            // means granted. A non-null Intent means the user still has to approve.
            manager.permissionGranted = VpnService.prepare(prepareContext) == null;
            // Success carries a null payload; the caller learns only that the call worked.
            this.callback.success(null);
        } else {
            TunnelService.reportError(this.manager, "Invalid Name", this.callback);
        }
        return Unit.INSTANCE;
    }
}
