// Stand-in for the Flutter engine holder (obfuscated h1.a_2): b leads to the font manager.
package h1;

public final class a_2 {
    public final b_2 b = new b_2();
}
