/*
 * The app's tunnel as the backend sees it: a name, and the state changes the backend reports,
 * which HandleState turns into the state the app is told.
 */
package config;

import com.wireguard.android.backend.Tunnel;

import app.tunnel.stats.HandleState;
import app.tunnel.stats.TunnelService;
import coroutine.DispatcherHolder;
import coroutine.Launcher;

public final class TunnelConfig implements Tunnel {
    private final String name;
    /** The plugin instance told about state changes; a reattached plugin takes it over. */
    public TunnelService manager;

    public TunnelConfig(String name, TunnelService manager) {
        this.name = name;
        this.manager = manager;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onStateChange(State newState) {
        Launcher.launch(manager.scope, DispatcherHolder.background, new HandleState(newState, manager, null), 2);
    }
}
