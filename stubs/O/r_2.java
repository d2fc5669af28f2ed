// Stand-in for the emoji library's font loader (obfuscated O.r_2): finds the emoji font and holds the callback that gets the outcome.
package O;

import android.content.Context;

import java.io.File;

import E.k;

public final class r_2 {
    public final Object i = new Object();
    // Receives the outcome; null once cleaned up.
    public a.a_2 m;
    public final Context f;

    public r_2(Context f) {
        this.f = f;
    }

    // Looks for the font in the app's files dir: code 0 when present, 1 (not found) otherwise.
    public k b() {
        File font = new File(f.getFilesDir(), "NotoColorEmojiCompat.ttf");
        return new k(font, font.isFile() ? 0 : 1);
    }

    // Drops the callback so that later runs do nothing.
    public void a() {
        synchronized (i) {
            m = null;
        }
    }
}
