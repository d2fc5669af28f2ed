// Stand-in for the Flutter loader (obfuscated h1.b_2): f is the engine's native side.
package h1;

public final class b_2 {
    public final c_2 f = new c_2();
}
