package unnamed;

import app.math.PointD3;
import app.math.Vec3d;

/**
 * The reusable point that line readers and iterators fill one record at a time: a
 * {@link PointRecord} that may start as a copy of another point.
 */
public class LineCursor extends PointRecord {

    public LineCursor() {
    }

    public LineCursor(Point2 start) {
        super(start);
    }

    /**
     * The hit of a ray on the width by height rectangle centred on the frame's origin in its x-y plane
     * (a wall side), with the face normal turned against the ray; null when the ray misses it.
     */
    public static LineCursor pickRect(ExportProfile frame, PointD3 start, Vec3d dir, double width, double height) {
        Vec3d n = frame.getNormal();
        double denom = dir.x * n.x + dir.y * n.y + dir.z * n.z;
        // A ray parallel (or nearly) to the plane has no hit, and the division below would blow
        // up.
        if (Math.abs(denom) < 1e-12) {
            return null;
        }
        double t = -frame.signedDistance(start.x, start.y, start.z) / denom;
        // The plane lies behind the ray's start.
        if (t < 0) {
            return null;
        }
        double px = start.x + t * dir.x, py = start.y + t * dir.y, pz = start.z + t * dir.z;
        if (Math.abs(frame.projectU(px, py, pz)) > 0.5 * width || Math.abs(frame.projectV(px, py, pz)) > 0.5 * height) {
            return null;
        }
        // A ray running along the normal (positive dot product) gets the normal flipped, so the
        // face always points back at the ray.
        double sign = denom > 0 ? -1 : 1;
        LineCursor hit = new LineCursor();
        hit.addPointColored((float) px, (float) py, (float) pz, 0);
        hit.addRecord(PointFactory.of(sign * n.x, sign * n.y, sign * n.z, 10));
        return hit;
    }
}
