package unnamed;

import java.io.File;

import app.math.PointD3;

/**
 * A cell of the octree an import sorts points into: its name (the path of child indices from the
 * root), its packed key, the file its points go to and how many points it holds.
 */
public class OctreeCell {
    private final String id;
    private final long key;
    private final File file;
    private final BoundingBox2 bounds;
    private long pointCount;

    public OctreeCell(String id, long key, File file, BoundingBox2 bounds) {
        this.id = id;
        this.key = key;
        this.file = file;
        this.bounds = bounds;
    }

    /** The cube the points of this cell lie in. */
    public BoundingBox2 getBounds() {
        return bounds;
    }

    public String getId() {
        return id;
    }

    public long getKey() {
        return key;
    }

    /** The file the points of this cell are written to. */
    public File getFile() {
        return file;
    }

    /**
     * Filled lazily by getChild under this cell's lock; an empty slot means that octant was never
     * used.
     */
    private final OctreeCell[] children = new OctreeCell[8];

    /**
     * The cell of the octant (0 to 7; bit 1 the upper half in x, 2 in y, 4 in z) below this one, made
     * (with its file beside this one's and its half of the bounds) on first use.
     */
    public synchronized OctreeCell getChild(int octant) {
        // The octant must be 0 to 7, otherwise the array index throws.
        if (children[octant] == null) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String childId = id + octant;
            // Key = parent key × 8 + octant + 1: root 0 gives 1 to 8, and cell 1 gives 9 to 16.
            // The +1 keeps octant 0's child distinct from its parent. Past 20 levels the key
            // overflows long.
            children[octant] = new OctreeCell(childId, key * 8 + octant + 1,
                    new File(file.getParentFile(), childId + (dot >= 0 ? name.substring(dot) : "")), octantOf(bounds, octant));
        }
        return children[octant];
    }

    /** The eighth of the bounds at the octant (bit 1 the upper half in x, 2 in y, 4 in z). */
    public static BoundingBox2 octantOf(BoundingBox2 bounds, int octant) {
        PointD3 min = bounds.getMin(), c = bounds.getCenter();
        PointD3 low = new PointD3((octant & 1) == 0 ? min.x : c.x, (octant & 2) == 0 ? min.y : c.y, (octant & 4) == 0 ? min.z : c.z);
        BoundingBox2 half = new BoundingBox2();
        half.include(low);
        // Other corner = low corner + half size. Bounds 0..10 on each axis at octant 5 give
        // (5,0,5) to (10,5,10).
        half.include(low.x + c.x - min.x, low.y + c.y - min.y, low.z + c.z - min.z);
        return half;
    }

    /**
     * Hands this cell and the cells made below it to the visitor, breadth first (level by level) or
     * depth first; below a cell the visitor returns false for nothing is visited.
     */
    public void traverse(Mode mode, java.util.function.Predicate<OctreeCell> visitor) {
        java.util.Deque<OctreeCell> pending = new java.util.ArrayDeque<>();
        pending.add(this);
        while (!pending.isEmpty()) {
            // Depth first uses the deque as a stack; any other mode uses it as a queue.
            OctreeCell cell = mode == Mode.DEPTH_FIRST ? pending.pollLast() : pending.pollFirst();
            if (!visitor.test(cell))
                continue;
            // The lock keeps getChild from filling a slot while it is read; children made
            // afterwards are missed for a cell already read.
            synchronized (cell) {
                // Depth first pushes 7 down to 0, so 0 is popped first; both modes visit siblings
                // in octant order.
                for (int i = mode == Mode.DEPTH_FIRST ? 7 : 0; i >= 0 && i < 8; i += mode == Mode.DEPTH_FIRST ? -1 : 1)
                    if (cell.children[i] != null)
                        pending.add(cell.children[i]);
            }
        }
    }

    public synchronized long getPointCount() {
        return pointCount;
    }

    /** Counts points sorted into this cell. */
    public synchronized void addPoints(long count) {
        pointCount += count;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the key and the id count; the file, the bounds and the point count do not.
        return obj instanceof OctreeCell && ((OctreeCell) obj).key == key && ((OctreeCell) obj).id.equals(id);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(key) * 31 + id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
