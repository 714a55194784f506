package unnamed;

/**
 * A copy of a point of a line that can be moved, e.g. into another frame after a pick;
 * without a point it starts at the origin.
 */
public class LineWrapper extends PointRecord implements EditablePoint {

    public LineWrapper() {
    }

    public LineWrapper(Point2 point) {
        super(point);
    }

    @Override
    public void moveTo(float x, float y, float z) {
        addPoint(x, y, z);
    }
}
