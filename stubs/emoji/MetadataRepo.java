// Stand-in for the emoji library's metadata repo: the typeface and the metadata read from the font.
package emoji;

import android.graphics.Typeface;

public final class MetadataRepo {
    public final Typeface typeface;
    // Table count from the font header (FontHeader.numTables).
    public final int tableCount;

    public MetadataRepo(Typeface typeface, int tableCount) {
        this.typeface = typeface;
        this.tableCount = tableCount;
    }
}
