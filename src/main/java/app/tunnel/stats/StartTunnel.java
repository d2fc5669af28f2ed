/*
 * Coroutine body that brings the tunnel up once the app has VPN consent. It parses the config
 * text, brings the tunnel up through the backend, keeps the start time for the notification's
 * timer, saves the tunnel as the last used one, starts VpnForegroundService and the traffic
 * monitor, then answers the caller. A bad config or a failed start is answered as an error.
 */
package app.tunnel.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.BadConfigException;
import com.wireguard.config.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import channel.TunnelHandle;
import config.TunnelConfig;
import coroutine.DispatcherHolder;
import coroutine.Launcher;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import tasks.SuspendTask;

public final class StartTunnel extends SuspendTask implements Function2 {
    public final TunnelService manager;
    /** The tunnel's config in wg-quick text form. */
    public final String config;
    public final TunnelHandle callback;

    public StartTunnel(TunnelService tunnelService, String config, TunnelHandle result, Continuation continuation) {
        super(continuation);
        this.manager = tunnelService;
        this.config = config;
        this.callback = result;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((StartTunnel) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new StartTunnel(this.manager, this.config, this.callback, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        TunnelService manager = this.manager;
        boolean wasUp;
        try {
            Config parsed = Config.parse(new ByteArrayInputStream(this.config.getBytes(StandardCharsets.UTF_8)));
            TunnelConfig tunnel = manager.configFor(manager.tunnelName);
            TunnelService.tunnel = tunnel;
            manager.wgConfig = parsed;
            wasUp = TunnelService.backend.getState(tunnel) == Tunnel.State.UP;
            // The backend reports UP to the tunnel, which publishes "connected".
            TunnelService.backend.setState(tunnel, Tunnel.State.UP, parsed);
        } catch (BadConfigException e) {
            Launcher.launch(manager.scope, DispatcherHolder.main, new ReportConfigNameAsyncCoroutine(manager, this.callback, e, null), 2);
            return Unit.INSTANCE;
        } catch (Exception e) {
            Launcher.launch(manager.scope, DispatcherHolder.main, new ReportExceptionCoroutine(manager, this.callback, e, null), 2);
            return Unit.INSTANCE;
        }
        // A repeated start while up keeps the timer; StateBase.reset clears it. A tunnel that was
        // down starts a new one, as the backend may have dropped it without a reset (VPN revoked).
        SharedPreferences stats = manager.context.getSharedPreferences("WireGuardStats", Context.MODE_PRIVATE);
        if (!wasUp || stats.getLong("connectionStartTime", 0L) == 0L) {
            stats.edit().putLong("connectionStartTime", System.currentTimeMillis()).apply();
        }
        Launcher.launch(manager.scope, DispatcherHolder.background, new SaveLastUsedCoroutine(manager, this.config, null), 2);
        manager.running = true;
        manager.startNotification();
        TunnelService.startTrafficMonitor(manager);
        Launcher.launch(manager.scope, DispatcherHolder.main, new ResetTunnelCoroutine(manager, this.callback, null), 2);
        return Unit.INSTANCE;
    }
}
