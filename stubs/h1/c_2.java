// Stand-in for the Flutter engine's native side (obfuscated h1.c_2): prefetches the default font.
package h1;

import android.graphics.Typeface;

public final class c_2 {
    // Set once prefetched.
    public Typeface a;

    public void prefetchDefaultFontManager() {
        a = Typeface.DEFAULT;
    }
}
