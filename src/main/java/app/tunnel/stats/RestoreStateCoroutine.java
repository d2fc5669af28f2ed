/*
 * Rebuilds TunnelService state after a reopen. It lists the tunnels GoBackend reports as running
 * and restores the display name, tunnel name and parsed config saved in vpn_prefs. It then either
 * reattaches to a running tunnel or marks the service disconnected. All work sits in one try, so
 * any failure is logged and the body still returns Unit.
 */
package app.tunnel.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.wireguard.android.backend.GoBackend;

import java.io.ByteArrayInputStream;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import com.wireguard.config.Config;
import config.TunnelConfig;
import java.util.Collections;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;
import tasks.SuspendTask;

public final class RestoreStateCoroutine extends SuspendTask implements Function2 {
    public final TunnelService $manager;

    public RestoreStateCoroutine(TunnelService tunnelService, Continuation continuation) {
        super(continuation);
        this.$manager = tunnelService;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RestoreStateCoroutine(this.$manager, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RestoreStateCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        try {
            GoBackend goBackend = TunnelService.backend;
            Set set;
            // Falls back to an empty set when the static backend is missing or returns null, so set is
            // non-null for the contains check below.
            if (goBackend == null || (set = goBackend.getRunningTunnelNames()) == null) {
                set = Collections.emptySet();
            }
            Log.i(this.$manager.logTag, "Running tunnels after reopen: " + set);
            Context context = this.$manager.context;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_prefs", 0);
            String string = sharedPreferences.getString("last_used_tunnel", null);
            String string2 = sharedPreferences.getString("last_used_config", null);
            String string3 = sharedPreferences.getString("vpn_display_name", null);
            if (string3 != null) {
                this.$manager.displayName = string3;
            }
            // Restoring needs both a non-empty tunnel name and non-empty config text. The config
            // is parsed before either field is assigned, so a parse failure leaves tunnelName and
            // wgConfig as they were.
            if (string != null && string.length() != 0 && string2 != null && string2.length() != 0) {
                try {
                    byte[] bytes = string2.getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    Config config = Config.parse(new ByteArrayInputStream(bytes));
                    this.$manager.tunnelName = string;
                    this.$manager.wgConfig = config;
                    Log.i(this.$manager.logTag, "Restored last used tunnel and config (not auto-connecting)");
                } catch (Exception e4) {
                    Log.e(this.$manager.logTag, "Failed to parse saved config: " + e4.getMessage(), e4);
                }
            }
            boolean vpnActive = this.$manager.isVpnActive();
            TunnelConfig running = TunnelService.tunnel;
            // Reattaching needs all three: the VPN active, a non-null runningConfig, and its name
            // f among the running tunnels. Example: saved tunnel "wg0", runningConfig.f "home",
            // running set {"home"} and VPN up gives tunnelName "home", overriding the restored
            // value.
            if (vpnActive && running != null && set.contains(running.getName())) {
                this.$manager.tunnelName = running.getName();
                Log.i(this.$manager.logTag, "Reattached to the running tunnel " + running.getName());
                this.$manager.updateState("connected");
                TunnelService.onReattached(this.$manager);
                TunnelService.startTrafficMonitor(this.$manager);
            } else {
                this.$manager.updateState("disconnected");
            }
        } catch (Throwable th) {
            // If this catch is reached before either setState call, no state is set during this
            // run.
            Log.e(this.$manager.logTag, "Error initializing backend or restoring config", th);
        }
        return Unit.INSTANCE;
    }
}
