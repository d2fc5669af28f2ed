// Stand-in for the connectivity plugin's network callback (obfuscated S0.c_2): pushes capabilities to b.
package S0;

import events.Emitter;

public final class c_2 {
    public final b_2 a;
    public final Emitter b;

    public c_2(b_2 a, Emitter b) {
        this.a = a;
        this.b = b;
    }
}
