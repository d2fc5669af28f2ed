// Stand-in for the lifecycle registry (obfuscated androidx.lifecycle.s_2): records the state events move it to.
package androidx.lifecycle;

public final class s_2 {
    public String a = "INITIALIZED";

    public void e(j_2 event) {
        a = event.a;
    }
}
