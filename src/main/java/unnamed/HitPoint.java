package unnamed;

import java.awt.geom.Point2D;

/**
 * A two-dimensional point together with a distance and a depth value.
 */
public class HitPoint {

    public Point2D point;
    public double distance;
    public double depth;
}
