package unnamed;

import app.math.PointD3;
import app.math.Vec3d;

/** A half line for picking: a start point and a unit direction. */
public class Ray {

    private final PointD3 origin;
    private final Vec3d direction;

    public Ray(PointD3 origin, Vec3d direction) {
        // The ray keeps its own objects, and the getters hand out new ones.
        this.origin = new PointD3(origin);
        this.direction = new Vec3d(direction);
        // Callers may pass a direction of any length.
        this.direction.normalize();
    }

    public PointD3 getOrigin() {
        return new PointD3(origin);
    }

    public Vec3d getDirection() {
        return new Vec3d(direction);
    }
}
