package unnamed;

import app.math.PointD3;
import app.math.Vec3d;

/**
 * The principal frame fitted to a set of points: the centroid, the eigenvalues of the covariance
 * with the indices of the smallest and largest one, the principal axes and the bounds of the points.
 */
public class FitResult {

    /** The centroid of the points. */
    public PointD3 pivot;
    /** The eigenvalues of the covariance, one per axis (or the fitted model's coefficients). */
    public double[] coefficients;
    /** Index of the smallest eigenvalue: the axis the points spread least along (the normal of a plane). */
    public int count;
    /** Index of the largest eigenvalue: the axis the points spread most along. */
    public int index;
    /** The principal axes, unit vectors, in the order of {@link #coefficients}. */
    public Vec3d[] pivots;
    /** The bounds of the points. */
    public BoundingBox2 bounds;

    /**
     * Returns the array itself, so changes made through it change this result.
     */
    public double[] getCoefficients() {
        return coefficients;
    }
}
