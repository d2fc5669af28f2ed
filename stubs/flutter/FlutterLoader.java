// Stand-in for the Flutter loader: flutterJNI is the engine's native side.
package flutter;

public final class FlutterLoader {
    public final FlutterJNI flutterJNI = new FlutterJNI();
}
