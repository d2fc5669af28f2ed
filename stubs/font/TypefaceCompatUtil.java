// Stand-in for the typeface compat utilities: maps a font file, and caps trace section names.
package font;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class TypefaceCompatUtil {
    // Maps the font file read-only; null when it can't be opened.
    public static MappedByteBuffer mmap(Context context, File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            return raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, raf.length());
        } catch (IOException e) {
            return null;
        }
    }

    // Trace section names are capped at 127 characters.
    public static String sectionName(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }
}
