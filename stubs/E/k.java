// Stand-in for the font contract's font info (obfuscated E.k): the font file and its result code.
package E;

import java.io.File;

public final class k {
    public final File a;
    // 0 means found.
    public final int f;

    public k(File a, int f) {
        this.a = a;
        this.f = f;
    }
}
