/*
 * Yields points from a ByteBuffer in blocks: each next() has the Codec read one point from a
 * stream into a shared PointRecord, then moves the buffer past the remaining points of the block.
 * hasNext() tests the buffer's position against its limit, and PointRecord.iterator builds the
 * stream as a reader over that same buffer. The static block sets up the two messages used for
 * read failures and for running out of blocks.
 */
package unnamed;

import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;

class PointIterator implements Iterator<Point2> {
    private final Codec source;
    private final DataInputStream stream;
    private final PointRecord point;
    private final int pointsPerBlock;
    private final ByteBuffer buffer;
    private final int pointSize;
    private final int blockSize;
    private static final String[] messages;

    static {
        // Both strings are packed into one literal, each chunk after the first prefixed by its length
        String packed = "";
        String[] decoded = new String[2];
        int count = 0;
        // The first chunk is the 19 characters at indexes 0 to 18; the character at index 19 then
        // gives the next chunk's length n, read from index 20 up to 20 + n, and the loop stops
        // once the end reaches the literal's length.
        int chunkLength = 19;
        int start = -1;
        // Prefilling keeps both slots non-null even when the literal yields fewer than two chunks.
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            start++;
            decoded[count++] = decode(packed.substring(start, start + chunkLength));
            if ((start += chunkLength) >= packed.length()) {
                break;
            }
            chunkLength = packed.charAt(start);
        }
        messages = decoded;
    }

    PointIterator(Codec source, DataInputStream stream, PointRecord point, int pointsPerBlock, ByteBuffer buffer, int pointSize, int blockSize) {
        this.source = source;
        this.stream = stream;
        this.point = point;
        this.pointsPerBlock = pointsPerBlock;
        this.buffer = buffer;
        this.pointSize = pointSize;
        this.blockSize = blockSize;
    }

    @Override
    public PointRecord next() {
        if (!hasNext()) throw new NoSuchElementException(messages[1]);
        try {
            source.read(stream, point);
        } catch (Exception e) {
            Log.LOGGER.error(new StringBuilder(messages[0]).append(Log.describe(e)).toString());
        }
        if (pointsPerBlock > 1) {
            {
                buffer.position(buffer.position() + (pointsPerBlock - 1) * pointSize);
            }
        }
        return point;
    }

    @Override
    public boolean hasNext() {
        var bl = buffer.position() + blockSize <= buffer.limit();
        return bl;
    }

    // Strings are stored XOR-scrambled with a seed and a seven-step key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 108;
                    break;
                case 4:
                    key = 10;
                    break;
                case 5:
                    key = 112;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (119 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
