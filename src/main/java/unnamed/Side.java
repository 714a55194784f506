package unnamed;

import app.math.Matrix4Store;
import app.math.Vec3d;

/**
 * The six faces of a cube around the viewer, in view coordinates (x right, y up, looking along -z).
 * Each face gives its outward direction and the rotation that turns the front face onto it.
 */
public enum Side {
    /**
     * Vectors are in view coordinates, so the front lies along -z.
     */
    FRONT(0, 0, -1),
    BACK(0, 0, 1),
    LEFT(-1, 0, 0),
    RIGHT(1, 0, 0),
    UP(0, 1, 0),
    DOWN(0, -1, 0);

    private final double x;
    private final double y;
    private final double z;

    Side(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Unit vector from the centre of the cube towards this face. */
    public Vec3d vector() {
        return new Vec3d(x, y, z);
    }

    /** The direction of this face in the horizontal plane (the up component dropped). */
    public Vec3d lateralVector() {
        // Not normalized; zero for UP and DOWN.
        return new Vec3d(x, 0, z);
    }

    /** Rotation that maps the front face onto this one. */
    public Matrix4Store getTransform() {
        Matrix4Store matrix = new Matrix4Store();
        switch (this) {
            // A right-handed quarter turn about y takes the front vector (0, 0, -1) to (-1, 0, 0),
            // which is LEFT.
            case BACK -> matrix.rotY(Math.PI);
            case LEFT -> matrix.rotY(Math.PI / 2);
            case RIGHT -> matrix.rotY(-Math.PI / 2);
            case UP -> matrix.rotX(Math.PI / 2);
            case DOWN -> matrix.rotX(-Math.PI / 2);
            // FRONT is set to the identity explicitly.
            default -> matrix.setIdentity();
        }
        return matrix;
    }
}
