// Stand-in for the font contract's font info: the font file and its result code.
package font;

import java.io.File;

public final class FontInfo {
    public final File file;
    // 0 means found.
    public final int resultCode;

    public FontInfo(File file, int resultCode) {
        this.file = file;
        this.resultCode = resultCode;
    }
}
