// Stand-in for the emoji library's font loader: finds the emoji font and holds the callback that gets the outcome.
package emoji;

import android.content.Context;

import java.io.File;

import font.FontInfo;

public final class FontLoader {
    public final Object lock = new Object();
    // Receives the outcome; null once cleaned up.
    public LoaderCallback callback;
    public final Context context;

    public FontLoader(Context context) {
        this.context = context;
    }

    // Looks for the font in the app's files dir: code 0 when present, 1 (not found) otherwise.
    public FontInfo fetchFonts() {
        File font = new File(context.getFilesDir(), "NotoColorEmojiCompat.ttf");
        return new FontInfo(font, font.isFile() ? 0 : 1);
    }

    // Drops the callback so that later runs do nothing.
    public void cleanUp() {
        synchronized (lock) {
            callback = null;
        }
    }
}
