package unnamed;

import app.math.Approximable;
import app.math.Direction3;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Vector3d;

/** A ray cast into the scene: an origin and a unit direction, measuring how far points lie from it. */
public class RayCaster {

    private final Point3d origin = new Point3d();
    /**
     * Until set, the ray points down the negative z axis.
     */
    private final Vector3d direction = new Vector3d(0, 0, -1);

    public void setOrigin(Tuple3d origin) {
        this.origin.set(origin);
    }

    public Point3d getOrigin() {
        return new Point3d(origin);
    }

    /**
     * Sets the direction of the ray.
     *
     * @param normalized true when the direction is already of unit length
     */
    public void setDirection(Direction3 direction, boolean normalized) {
        double[] c = Approximable.components(direction);
        this.direction.set(c[0], c[1], c[2]);
        // When normalized is true, the direction is not checked. A non-unit direction then scales
        // both along and distanceTo.
        if (!normalized) {
            this.direction.normalize();
        }
    }

    public Vector3d getDirection() {
        return new Vector3d(direction);
    }

    /** The distance along the ray to the foot of the perpendicular from the point; negative behind the origin. */
    public double along(Tuple3d point) {
        Vector3d d = new Vector3d(point);
        d.sub(origin);
        // For example, origin 0, direction (0,0,-1) and point (0,0,-5) give 5.
        return d.dot(direction);
    }

    /** The distance of the point from the ray's line. */
    public double distanceTo(Tuple3d point) {
        Vector3d d = new Vector3d(point);
        d.sub(origin);
        Vector3d cross = new Vector3d();
        // The length of d × direction is |d|·sin of the angle. This is the distance from the whole
        // line, including behind the origin, and it holds only for a unit direction.
        cross.cross(d, direction);
        return cross.length();
    }
}
