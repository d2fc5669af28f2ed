/*
 * Receives the answer to the VPN permission request. A denial sends an error to the caller, using
 * the manager's permissionErrorCode or else PERMISSION_DENIED. A grant launches StartTunnel for
 * the requested name on the background dispatcher, in the manager's scope.
 */
package app.tunnel.stats;

import channel.TunnelHandle;
import coroutine.DispatcherHolder;
import coroutine.Launcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PermissionResultHandler implements Function1 {

    public final TunnelHandle callback;
    public final TunnelService manager;
    public final String name;

    public PermissionResultHandler(TunnelService tunnelService, String name, TunnelHandle result) {
        this.callback = result;
        this.manager = tunnelService;
        this.name = name;
    }

    @Override
    public final Object invoke(Object granted) {
        Boolean vpnPermission = (Boolean) granted;
        // The cast and unboxing mean a null or non-Boolean argument throws here.
        if (!vpnPermission) {
            String errorCode = this.manager.permissionErrorCode;
            this.callback.error(errorCode == null ? "PERMISSION_DENIED" : errorCode, "User denied VPN permission", null);
        } else {
            Launcher.launch(this.manager.scope, DispatcherHolder.background, new StartTunnel(this.manager, this.name, this.callback, null), 2);
        }
        return Unit.INSTANCE;
    }
}
