// Stand-in for the process lifecycle owner (obfuscated androidx.lifecycle.y_2): activity counters and sent flags.
package androidx.lifecycle;

public final class y_2 {
    public final s_2 k = new s_2();
    // Resumed and started activity counts.
    public int g;
    public int f;
    // Pause sent, stop sent.
    public boolean h;
    public boolean i;
}
