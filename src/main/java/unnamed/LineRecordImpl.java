package unnamed;

/**
 * A point record read from a line of a point file or collected from an octree, kept as its own
 * copy so that the cursor it came from can move on.
 */
public class LineRecordImpl extends PointRecord {

    public LineRecordImpl(Point2 source) {
        super(source);
    }
}
