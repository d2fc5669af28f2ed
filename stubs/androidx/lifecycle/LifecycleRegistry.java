// Stand-in for the lifecycle registry: records the state that events move it to.
package androidx.lifecycle;

public final class LifecycleRegistry {
    public String state = "INITIALIZED";

    public void handleLifecycleEvent(Lifecycle.Event event) {
        state = event.getTargetState().name();
    }
}
