package unnamed;

import java.io.ByteArrayOutputStream;

/** The bytes gathered in memory for one octree cell before they are written to the cell's file. */
public class SegmentBuffer extends ByteArrayOutputStream {
    private final OctreeCell node;

    public SegmentBuffer(OctreeCell node) {
        this.node = node;
    }

    /** The cell the bytes belong to. */
    public OctreeCell getNode() {
        return node;
    }
}
