// Stand-in for the emoji library's metadata reader (obfuscated a1.e): reads the font's OpenType header.
package a1;

import java.nio.MappedByteBuffer;

public final class e {
    // numTables, the uint16 after the 4-byte sfnt version; throws if the buffer is shorter than 6 bytes.
    public static int Y(MappedByteBuffer buffer) {
        return buffer.getShort(4) & 0xFFFF;
    }
}
