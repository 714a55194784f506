package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * The bytes gathered in memory for one octree cell before they are written to the cell's file.
 * Buffers sort with the largest first, the first to flush when memory runs short.
 */
public class SegmentBuffer extends ByteArrayOutputStream implements Comparable<SegmentBuffer> {
    private final OctreeCell node;

    public SegmentBuffer(OctreeCell node) {
        this.node = node;
    }

    /** The cell the bytes belong to. */
    public OctreeCell getNode() {
        return node;
    }

    @Override
    public int compareTo(SegmentBuffer other) {
        // The arguments are reversed so the larger buffer sorts first (size 10 before size 3). The
        // order follows the present size, which grows with every write.
        return Integer.compare(other.size(), size());
    }
}
