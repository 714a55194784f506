package unnamed;

public class SolverState {
    public Geometry.Pivot[] pivots;
    public double[] coefficients;

    public int count;

    public int index;

    public Geometry.Vec3d pivot;

    public BoundingBox2 bounds = null;

    SolverState() {}
}
