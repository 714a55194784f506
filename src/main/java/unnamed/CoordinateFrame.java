package unnamed;

import app.math.Matrix4;
import app.math.PointD3;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Point3d;

/**
 * The frame a node's points are stored in: the matrix taking its local coordinates to world
 * coordinates, with the inverse kept for the way back.
 */
public class CoordinateFrame {

    /** The frame whose coordinates are world coordinates. */
    public static final CoordinateFrame WORLD = new CoordinateFrame(new Matrix4());

    private final Matrix4 toWorld;
    private final Matrix4 toLocal;

    public CoordinateFrame(Matrix4 toWorld) {
        this.toWorld = new Matrix4(toWorld);
        this.toLocal = new Matrix4(toWorld);
        this.toLocal.invert();
    }

    /** The matrix from local to world coordinates (a copy). */
    public Matrix4 getMatrix() {
        return new Matrix4(toWorld);
    }

    /** The world point of a local point. */
    public PointD3 toWorld(PointD3 local) {
        return transform(toWorld, local);
    }

    /** The local point of a world point. */
    public PointD3 toLocal(PointD3 world) {
        return transform(toLocal, world);
    }

    private static PointD3 transform(Matrix4 matrix, PointD3 point) {
        Point3d p = new Point3d(point);
        new Matrix4d(matrix).transform(p);
        return new PointD3(p);
    }
}
