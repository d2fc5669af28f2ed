// Stand-in for the typeface compat helper (obfuscated A.h_2): a_3 builds a Typeface from font info.
package A;

import android.content.Context;
import android.graphics.Typeface;

import E.k;

public final class h_2 {
    public static final h_2 a_3 = new h_2();

    // Uses the first font; null when there is none.
    public Typeface s(Context context, k[] fonts, int style) {
        return fonts.length == 0 ? null : Typeface.create(Typeface.createFromFile(fonts[0].a), style);
    }
}
