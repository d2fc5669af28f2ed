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
    public final TunnelService manager;

    public RestoreStateCoroutine(TunnelService manager, Continuation continuation) {
        super(continuation);
        this.manager = manager;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RestoreStateCoroutine(this.manager, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RestoreStateCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        try {
            GoBackend backend = TunnelService.backend;
            Set runningNames;
            // Falls back to an empty set when the static backend is missing or returns null, so it is
            // non-null for the contains check below.
            if (backend == null || (runningNames = backend.getRunningTunnelNames()) == null) {
                runningNames = Collections.emptySet();
            }
            Log.i(this.manager.logTag, "Running tunnels after reopen: " + runningNames);
            Context context = this.manager.context;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE);
            String tunnelName = sharedPreferences.getString("last_used_tunnel", null);
            String configText = sharedPreferences.getString("last_used_config", null);
            String displayName = sharedPreferences.getString("vpn_display_name", null);
            if (displayName != null) {
                this.manager.displayName = displayName;
            }
            // Restoring needs both a non-empty tunnel name and non-empty config text. The config
            // is parsed before either field is assigned, so a parse failure leaves tunnelName and
            // wgConfig as they were.
            if (tunnelName != null && tunnelName.length() != 0 && configText != null && configText.length() != 0) {
                try {
                    Config config = Config.parse(new ByteArrayInputStream(configText.getBytes(Charsets.UTF_8)));
                    this.manager.tunnelName = tunnelName;
                    this.manager.wgConfig = config;
                    Log.i(this.manager.logTag, "Restored last used tunnel and config (not auto-connecting)");
                } catch (Exception e) {
                    Log.e(this.manager.logTag, "Failed to parse saved config: " + e.getMessage(), e);
                }
            }
            boolean vpnActive = this.manager.isVpnActive();
            TunnelConfig running = TunnelService.tunnel;
            // Reattaching needs all three: the VPN active, a non-null TunnelService.tunnel, and its
            // name among the running tunnels. Example: saved tunnel "wg0", running tunnel "home",
            // running set {"home"} and VPN up gives tunnelName "home", overriding the restored
            // value.
            if (vpnActive && running != null && runningNames.contains(running.getName())) {
                this.manager.tunnelName = running.getName();
                Log.i(this.manager.logTag, "Reattached to the running tunnel " + running.getName());
                this.manager.updateState("connected");
                TunnelService.onReattached(this.manager);
                TunnelService.startTrafficMonitor(this.manager);
            } else {
                this.manager.updateState("disconnected");
            }
        } catch (Throwable error) {
            // If this catch is reached before either updateState call, no state is set during this
            // run.
            Log.e(this.manager.logTag, "Error initializing backend or restoring config", error);
        }
        return Unit.INSTANCE;
    }
}
