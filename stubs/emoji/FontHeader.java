// Stand-in for the emoji library's metadata reader: reads the font's OpenType header.
package emoji;

import java.nio.MappedByteBuffer;

public final class FontHeader {
    // numTables, the uint16 after the 4-byte sfnt version; throws if the buffer is shorter than 6 bytes.
    public static int numTables(MappedByteBuffer buffer) {
        return buffer.getShort(4) & 0xFFFF;
    }
}
