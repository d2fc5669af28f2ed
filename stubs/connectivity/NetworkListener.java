// Stand-in for the connectivity plugin's network callback: pushes capabilities to events.
package connectivity;

import events.Emitter;

public final class NetworkListener {
    public final Connectivity connectivity;
    public final Emitter events;

    public NetworkListener(Connectivity connectivity, Emitter events) {
        this.connectivity = connectivity;
        this.events = events;
    }
}
