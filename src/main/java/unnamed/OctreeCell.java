package unnamed;

import java.io.File;

/**
 * A cell of the octree an import sorts points into: its name (the path of child indices from the
 * root), its packed key, the file its points go to and how many points it holds.
 */
public class OctreeCell {
    private final String id;
    private final long key;
    private final File file;
    private long pointCount;

    public OctreeCell(String id, long key, File file) {
        this.id = id;
        this.key = key;
        this.file = file;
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

    public synchronized long getPointCount() {
        return pointCount;
    }

    /** Counts points sorted into this cell. */
    public synchronized void addPoints(long count) {
        pointCount += count;
    }

    @Override
    public boolean equals(Object obj) {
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
