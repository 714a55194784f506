/*
 * Walks a ByteBuffer of fixed-size records and yields only the first record of each block,
 * decoding it into one shared ColoredVertex. Each next() reads recordSize bytes into the scratch
 * array, lets ColoredVertex.readInto fill the shared vertex from them, then moves the buffer past
 * the rest of the block. hasNext() and next() both work from the buffer's own position, so
 * anything else that moves that buffer also moves this iterator.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;

class ByteBlockIterator implements Iterator<Point2> {
    private final ByteBuffer buffer;
    private final byte[] bytes;
    private final int recordSize;
    private final ColoredVertex block;
    private final int pointsPerBlock;
    private final int blockSize;
    private static final String errorMessage = decode("");

    ByteBlockIterator(ByteBuffer buffer, byte[] bytes, int recordSize, ColoredVertex block, int pointsPerBlock, int blockSize) {
        this.buffer = buffer;
        this.bytes = bytes;
        this.recordSize = recordSize;
        this.block = block;
        this.pointsPerBlock = pointsPerBlock;
        this.blockSize = blockSize;
    }

    @Override
    public ColoredVertex next() {
        if (!hasNext()) throw new NoSuchElementException(errorMessage);
        buffer.get(bytes, 0, recordSize);
        ColoredVertex.readInto(bytes, 0, block);
        // With recordSize 16 and pointsPerBlock 4, the read has moved 16 bytes and this skips 48
        // more, landing on the next block; with one point per block nothing is skipped.
        if (pointsPerBlock > 1) {
            {
                buffer.position(buffer.position() + (pointsPerBlock - 1) * recordSize);
            }
        }
        // The same vertex object comes back from every call, so a caller that keeps a point must
        // copy it before calling next() again.
        return block;
    }

    @Override
    public boolean hasNext() {
        // A block is served only when blockSize bytes remain from the position, so a trailing
        // partial block is never read.
        var bl = buffer.position() + blockSize <= buffer.limit();
        return bl;
    }

    // Strings are stored XOR-scrambled with a seed and a seven-step key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (chars.length > 0)
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 34;
                    break;
                case 4:
                    key = 73;
                    break;
                case 5:
                    key = 88;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (33 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
