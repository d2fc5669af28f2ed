// Stand-in for the Flutter engine holder: its loader leads to the font manager.
package flutter;

public final class FlutterEngineHolder {
    public final FlutterLoader loader = new FlutterLoader();
}
