package unnamed;

/**
 * A copy of a point of a line that can be moved, e.g. into another frame after a pick;
 * without a point it starts at the origin.
 */
public class LineWrapper extends PointRecord implements EditablePoint {

    /** The node of the point cloud the point was picked from, or null. */
    private OctreeNode2 source;

    public LineWrapper() {
    }

    public LineWrapper(Point2 point) {
        super(point);
    }

    /**
     * Null until setSource is called.
     */
    public OctreeNode2 getSource() {
        return source;
    }

    public void setSource(OctreeNode2 source) {
        this.source = source;
    }

    @Override
    public void moveTo(float x, float y, float z) {
        // Moving goes through addPoint, like the point's first placing.
        addPoint(x, y, z);
    }
}
