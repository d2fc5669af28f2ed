// Stand-in for the typeface compat helper: builds a Typeface from font info.
package font;

import android.content.Context;
import android.graphics.Typeface;

public final class TypefaceCompat {
    public static final TypefaceCompat INSTANCE = new TypefaceCompat();

    // Uses the first font; null when there is none.
    public Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style) {
        return fonts.length == 0 ? null : Typeface.create(Typeface.createFromFile(fonts[0].file), style);
    }
}
