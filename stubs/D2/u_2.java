// Stand-in for the emoji library's metadata repo (obfuscated D2.u_2): the typeface and the metadata read from the font.
package D2;

import android.graphics.Typeface;

public final class u_2 {
    public final Typeface a;
    // Table count from the font header (a1.e.Y).
    public final int b;

    public u_2(Typeface a, int b) {
        this.a = a;
        this.b = b;
    }
}
