package unnamed;

import java.nio.ByteBuffer;

/**
 * One chunk of a channelled archive: the bytes of each channel of the chunk. Each channel's
 * reader takes its bytes once; the chunk lets go of them then.
 */
public class ChunkReader {
    private final ByteBuffer[] buffers;

    public ChunkReader(ByteBuffer[] buffers) {
        this.buffers = buffers;
    }

    /** The bytes of the channel, from their start; null when already taken or absent. */
    public synchronized ByteBuffer takeBuffer(int index) {
        if (index < 0 || index >= buffers.length || buffers[index] == null) {
            return null;
        }
        ByteBuffer buffer = buffers[index];
        // The slot is cleared, so a second take gives null and the chunk no longer holds the
        // bytes.
        buffers[index] = null;
        // Rewound so the reader starts at position 0.
        buffer.rewind();
        return buffer;
    }
}
