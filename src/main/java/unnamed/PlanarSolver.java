/*
 * Fits a circle to 2-D points: each point's residual is its distance from the center minus the
 * radius, and costAt gives that residual's partial derivatives, which SolverBase.setPoints sums
 * into its normal equations. fromPoints seeds the center and radius from the points' bounding box,
 * and create runs the fit at once. The z coordinate and the weights array are ignored throughout.
 */
package unnamed;

import app.math.PointD3;

import java.util.List;

/**
 * Fits a circle in the plane; the values are the center x, the center y and the radius.
 */
public class PlanarSolver extends SolverBase {

    public static final int TYPE_ID = 100_001;

    public static final int DIMENSIONS = 3;
    public static final int MODE_DELTA_X = 0;
    public static final int MODE_DELTA_Y = 1;
    public final static int MODE_CONSTANT = DIMENSIONS - 1;

    @Override
    public int typeId() {
        return TYPE_ID;
    }

    public PlanarSolver() {
        this.allocate(DIMENSIONS);
    }

    @Override
    public int getDimension() {
        return DIMENSIONS;
    }

    @Override
    public double residual(
        final double x,
        final double y,
        final double z,
        final double[ ] values,
        final double[ ] weights,
        final double distance) {
        // Example: center (0, 0), radius 1 and point (3, 4) give distance 5 and residual 4.
        return distance - values[MODE_CONSTANT];
    }

    @Override
    public double distance(
        final double x,
        final double y,
        final double z,
        final double[ ] values,
        final double[ ] weights) {
        final double xRef = values[MODE_DELTA_X];
        final double yRef = values[MODE_DELTA_Y];
        return Math.sqrt((x - xRef) * (x - xRef) + (y - yRef) * (y - yRef));
    }

    @Override
    public double costAt(
        final int mode,
        final double x,
        final double y,
        final double z,
        final double[ ] values,
        final double[ ] weights,
        final double fx) {
        final double xRef = values[MODE_DELTA_X];
        final double yRef = values[MODE_DELTA_Y];
        final double cst = values[MODE_CONSTANT];

        // fx is the point's distance from the center, as setPoints passes it. For the example
        // above the partials are (0 - 3) / 5 = -0.6, (0 - 4) / 5 = -0.8 and -1. A point at the
        // center makes fx zero and the center partials non-finite, and any other mode gives 0.
        switch (mode) {
            case MODE_DELTA_X:
                return deltaX(x, y, xRef, yRef, cst, fx);
            case MODE_DELTA_Y:
                return deltaY(x, y, xRef, yRef, cst, fx);
            case MODE_CONSTANT:
                return constantCost(x, y, xRef, yRef, cst);
            default:
                return 0.0d;
        }
    }

    private static double deltaX(
        final double x,
        final double y,
        final double xRef,
        final double yRef,
        final double cst,
        final double fx) {
        return (xRef - x) / fx;
    }

    private static double deltaY(
        final double x,
        final double y,
        final double xRef,
        final double yRef,
        final double cst,
        final double fx) {
        return (yRef - y) / fx;
    }

    private static double constantCost(
        final double x,
        final double y,
        final double xRef,
        final double yRef,
        final double cst) {
        // The residual falls one for one as the radius grows.
        return -1.0d;
    }

    public static Optimizer create(
        final PointD3 center,
        final double radius,
        final List<Point2> points,
        final short[ ] weights) {
        // Fewer points than DIMENSIONS pass this check, but setPoints then skips the fit, leaving
        // the solution null and the cost NaN.
        if (center == null || CollectionUtils.isNullOrEmpty(points)) {
            return null;
        }

        final Optimizer result = new PlanarSolver();

        // Center coordinates followed by the radius.
        result.setValues(new double[ ] { center.x, center.y, radius });

        result.setPoints(points, weights, new double[points.size( )]);

        return result;
    }

    public static Optimizer fromPoints(
        final List<Point2> points) {
        if (CollectionUtils.isNullOrEmpty(points) || points.size( ) < DIMENSIONS) {
            return null;
        }

        // Estimate center and radius from the bounding box of the points.
        final BoundingBox3 bounds = new BoundingBox3( );
        for (final Point2 point : points) {
            bounds.add(point.getX( ), point.getY( ));
        }

        if (!BoundingBox3.isValid(bounds)) {
            return null;
        }

        final PointD3 center = bounds.getCenter( );
        // Points spanning x 0..4 and y 0..2 start at center (2, 1) with radius 2.
        final double radius = 0.50d * Math.max(bounds.getWidth( ), bounds.getHeight( ));

        // Null weights give every point weight 1.
        return create(center, radius, points, null);
    }
}
