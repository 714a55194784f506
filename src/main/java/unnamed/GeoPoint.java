package unnamed;

import app.math.PointD3;

import org.jogamp.vecmath.Tuple3d;

/** A point in world (scene) coordinates, as found by picking and snapping. */
public class GeoPoint extends PointD3 {
    private static final long serialVersionUID = 1L;

    public GeoPoint() {
    }

    public GeoPoint(final double x, final double y, final double z) {
        super(x, y, z);
    }

    public GeoPoint(final Tuple3d value) {
        super(value);
    }
}
