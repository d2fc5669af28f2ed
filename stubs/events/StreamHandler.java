// Stand-in for the Flutter host's stream handler (EventChannel.StreamHandler): the host calls onListen() when the app listens, onCancel() when it stops.
package events;

public interface StreamHandler {
    void onListen(Emitter sink);

    void onCancel();
}
