// Stand-in for the Flutter platform views controller (io.flutter.plugin.platform.k): c() sets its toggle.
package io.flutter.plugin.platform;

public final class k {
    public boolean a = true;

    public void c(boolean on) {
        a = on;
    }
}
