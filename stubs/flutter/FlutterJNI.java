// Stand-in for the Flutter engine's native side: prefetches the default font.
package flutter;

import android.graphics.Typeface;

public final class FlutterJNI {
    // Set once prefetched.
    public Typeface defaultFont;

    public void prefetchDefaultFontManager() {
        defaultFont = Typeface.DEFAULT;
    }
}
