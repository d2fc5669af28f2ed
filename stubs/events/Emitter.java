// Stand-in for the Flutter host's event sink (EventChannel.EventSink): the plugin sends stream events through it.
package events;

public interface Emitter {
    void emit(Object event);
}
