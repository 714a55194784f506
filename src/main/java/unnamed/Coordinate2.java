package unnamed;

import app.math.PointD2;

/** A position on the screen or in an image, in pixels or as a fraction of the size. */
public class Coordinate2 extends PointD2 {
    private static final long serialVersionUID = 1L;

    /**
     * Leaves both coordinates to PointD2's no-argument constructor.
     */
    public Coordinate2() {
    }

    public Coordinate2(final double x, final double y) {
        super(x, y);
    }
}
