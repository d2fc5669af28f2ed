// Stand-in for the Flutter host's stream handler (EventChannel.StreamHandler): the host calls a() when the app listens, onCancel() when it stops.
package n1;

import events.Emitter;

public interface h_2 {
    void a(Emitter sink);

    void onCancel();
}
