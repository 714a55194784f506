/*
 * Public data fields shared by solver code; only classes in this package can construct it.
 */
package unnamed;

import app.math.PointD3;
import app.math.Vec3d;

public class SolverState {
    public Vec3d[] pivots;
    public double[] coefficients;

    public int count;

    public int index;

    public PointD3 pivot;

    public BoundingBox2 bounds = null;

    SolverState() {}
}
