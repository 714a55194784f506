package unnamed;

import app.math.PointF3;

import java.util.ArrayList;
import java.util.List;

/** A closed ring of points, such as the outline of a hole in a polygon; the last point joins the first. */
public class PointRing {
    private final List<PointF3> points;

    public PointRing(List<PointF3> points) {
        // The list is copied, so later changes to the caller's list do not reach the ring, and
        // null gives an empty ring.
        this.points = points == null ? new ArrayList<>() : new ArrayList<>(points);
    }

    public List<PointF3> getPoints() {
        return points;
    }
}
