/*
 * Records how one ByteBuffer is laid out as an ordered list of entries, each a byte size tagged
 * with an OctreeCell, or with null for a gap. distribute walks that list and copies each keyed
 * slice into a SegmentBuffer for its cell. The static writeFile methods append a cell's bytes to
 * the file that the cell names, and clear resets the writer so it can describe a new buffer.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SegmentWriter {
    String name;
    int count;
    ByteBuffer buffer;
    /**
     * Parallel to sizes: entry i has key files.get(i) and length sizes.get(i), and a null key
     * marks a gap.
     */
    final List<OctreeCell> files;
    final List<Integer> sizes;
    private long gapBytes;
    boolean ready;
    boolean finished;
    double ratio;
    int index;

    /**
     * Sum of every entry size, gaps included, because addGap goes through addEntry.
     */
    private long dataBytes;

    SegmentWriter(String name, ByteBuffer buffer, int capacity) {
        this.name = name;
        count = 0;
        this.buffer = buffer;
        sizes = new ArrayList<>(capacity);
        files = new ArrayList<>(capacity);
        dataBytes = 0;
        gapBytes = 0;
        ready = false;
        finished = false;
    }

    public void clear() {
        name = "";
        count = 0;
        buffer.clear();

        sizes.clear();
        files.clear();

        dataBytes = 0;
        gapBytes = 0;
        ready = false;
        finished = false;
    }

    public void addGap(int gapSize) {
        addEntry(null, gapSize);
        gapBytes += gapSize;
    }
    public void addEntry(OctreeCell key, int size) {
        files.add(key);
        sizes.add(size);
        dataBytes += size;
    }

    // Copies every keyed part of the buffer into its segment and returns the number of bytes copied.
    public int distribute(Map<OctreeCell, SegmentBuffer> result, byte[] tempBuffer) throws IOException {
        Counter[] contextBuffer = ChunkCacheLoader.getSharedState();
        int offset = 0;
        int written = 0;
        // offset is the sum of all earlier sizes, gaps included, so with a gap of 4 followed by a
        // cell of 10, the cell's bytes are read from positions 4 to 13.
        for (int i = 0; i < sizes.size(); i++) {
            buffer.position(offset);
            final int partSize = sizes.get(i);
            final OctreeCell key = files.get(i);
            // Zero-size and null-key entries copy nothing but still advance offset.
            if (partSize != 0 && key != null) {
                if (partSize < 0)
                    throw new IOException(errorMessage);
                // One SegmentBuffer per cell, so several entries for the same cell go to the same
                // segment in list order.
                final SegmentBuffer segment = result.computeIfAbsent(key, SegmentBuffer::new);

                // tempBuffer must hold at least partSize bytes and the buffer must have that many
                // remaining, or these calls throw.
                buffer.get(tempBuffer, 0, partSize);
                segment.write(tempBuffer, 0, partSize);
                written += partSize;
            }
            offset += partSize;
        }
        return written;
    }

    public static void writeFile(OctreeCell key, ByteBuffer buffer, SegmentBuffer segment) throws IOException {
        final File file = key.getFile();
        final Counter[] contextBuffer = ChunkCacheLoader.getSharedState();

        // The stream and its channel share one file position, so the buffer's remaining bytes land
        // before the segment's bytes; either part is skipped when null.
        try (FileOutputStream fos = openOutput(file);
             FileChannel fc = fos.getChannel()) {
            if (buffer != null)
                fc.write(buffer);
            if (segment != null)
                segment.writeTo(fos);
        }
    }

    public static void writeFile(OctreeCell key, SegmentBuffer segment) throws IOException {
        final Counter[] contextBuffer = ChunkCacheLoader.getSharedState();
        final File file = key.getFile();

        try (FileOutputStream fos = openOutput(file);
             FileChannel fc = fos.getChannel()) {
            segment.writeTo(fos);
        }
    }

    /** Appends the bytes of a cell, those of the buffer first when there is one, to the cell's file. */
    public static void flushToNode(OctreeCell key, ByteBuffer buffer, SegmentBuffer segment) throws IOException {
        writeFile(key, buffer, segment);
    }

    public long getDataBytes() {
        return dataBytes;
    }

    public static FileOutputStream openOutput(File file) throws IOException {
        // A file with no parent path makes getParentFile return null, so the file must sit inside
        // a directory.
        file.getParentFile().mkdirs();
        // Both branches open in append mode, so bytes already in the file are kept and new bytes
        // go after them.
        if (file.createNewFile()) {
            return new FileOutputStream(file, true);
        } else {
            return new FileOutputStream(file, true);
        }
    }

    public long getGapBytes() {
        return gapBytes;
    }

    /**
     * Message of the IOException that distribute throws for a negative size on a keyed entry.
     */
    private static final String errorMessage;
    static {
        char[] data = "".toCharArray();

        int j;
        char c;
        for(j = 0; j < data.length; ++j) {
            c = data[j];

            byte k;
            switch(j % 7) {
                case 0:
                    k = 9;
                    break;
                case 1:
                    k = 55;
                    break;
                case 2:
                    k = 100;
                    break;
                case 3:
                    k = 57;
                    break;
                case 4:
                    k = 127;
                    break;
                case 5:
                    k = 112;
                    break;
                default:
                    k = 71;
            }

            // Each char is XORed with 51 combined with a key that repeats every 7 positions.
            data[j] = (char)(c ^ (51 ^ k));
        }
        errorMessage = (new String(data)).intern();
    }
}
