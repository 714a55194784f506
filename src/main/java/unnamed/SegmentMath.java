package unnamed;

import app.math.PointD3;
import app.math.Vec3d;

/**
 * Geometry of a straight segment between two points: projection of a point onto it, distance of
 * a point from it, and where a ray first meets a tube of given radius around it.
 */
public final class SegmentMath {

    private SegmentMath() {
    }

    /**
     * Where the point projects onto the segment a-b, as the fraction of the way from a to b,
     * clamped to [0, 1]; 0 for a segment of no length.
     */
    public static double projectionParameter(double px, double py, double pz,
            double ax, double ay, double az, double bx, double by, double bz) {
        double ux = bx - ax, uy = by - ay, uz = bz - az;
        double len2 = ux * ux + uy * uy + uz * uz;
        // a and b coincide. Returning 0 avoids dividing by zero.
        if (len2 == 0.0) {
            return 0.0;
        }
        // Example: a=(0,0,0), b=(2,0,0) and p=(1,5,0) give t = 2 / 4 = 0.5.
        double t = ((px - ax) * ux + (py - ay) * uy + (pz - az) * uz) / len2;
        return t < 0.0 ? 0.0 : (t > 1.0 ? 1.0 : t);
    }

    /** Squared distance of the point from the segment a-b. */
    public static double distanceSq(double px, double py, double pz,
            double ax, double ay, double az, double bx, double by, double bz) {
        // Because t is clamped, a point beyond either end is measured to the nearer end.
        double t = projectionParameter(px, py, pz, ax, ay, az, bx, by, bz);
        double qx = ax + t * (bx - ax) - px, qy = ay + t * (by - ay) - py, qz = az + t * (bz - az) - pz;
        return qx * qx + qy * qy + qz * qz;
    }

    /**
     * First hit of the ray with the tube of the given radius around the segment a-b (closed by
     * half spheres at its ends), with the surface normal there; null when the ray misses it or
     * meets it farther than maxDistance from the start.
     */
    public static VertexSink intersect(double[] a, double[] b, PointD3 start, Vec3d direction,
            double radius, double maxDistance) {
        double len = Math.sqrt(direction.x * direction.x + direction.y * direction.y + direction.z * direction.z);
        if (len == 0.0) {
            return null;
        }
        // The direction is made unit length so that s is a distance in world units, comparable
        // with radius and maxDistance.
        double dx = direction.x / len, dy = direction.y / len, dz = direction.z / len;
        double ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
        // When len2 is zero, only the end spheres can be hit, and they coincide.
        double len2 = ux * ux + uy * uy + uz * uz;

        // the ends
        double s = Math.min(
                SphereFit.raySphereHit(start.x, start.y, start.z, dx, dy, dz, a[0], a[1], a[2], radius),
                SphereFit.raySphereHit(start.x, start.y, start.z, dx, dy, dz, b[0], b[1], b[2], radius));

        // the side: |w + s*d| = radius, both taken across the axis
        if (len2 > 0.0) {
            // w is the ray start relative to a. kd and kw are the parts of d and w along the axis,
            // as fractions of its length. p and q are d and w with those parts removed.
            double wx = start.x - a[0], wy = start.y - a[1], wz = start.z - a[2];
            double kd = (dx * ux + dy * uy + dz * uz) / len2;
            double kw = (wx * ux + wy * uy + wz * uz) / len2;
            double px = dx - kd * ux, py = dy - kd * uy, pz = dz - kd * uz;
            double qx = wx - kw * ux, qy = wy - kw * uy, qz = wz - kw * uz;
            double qa = px * px + py * py + pz * pz;
            double qb = 2.0 * (qx * px + qy * py + qz * pz);
            double qc = qx * qx + qy * qy + qz * qz - radius * radius;
            double disc = qb * qb - 4.0 * qa * qc;
            // qa is zero when the ray runs parallel to the axis. Then only the end spheres can be
            // hit.
            if (qa > 0.0 && disc >= 0.0) {
                double root = Math.sqrt(disc);
                // With qa above zero, the roots come in increasing order. The first one ahead of
                // the start, within the segment and nearer than the end spheres is taken. If the
                // start lies inside the tube, the first root is negative and the second one is
                // used.
                for (double side : new double[] { (-qb - root) / (2.0 * qa), (-qb + root) / (2.0 * qa) }) {
                    double t = kw + side * kd;
                    // t is the hit's place along the axis. Outside [0, 1] the hit lies on the
                    // cylinder beyond the segment, where the end spheres take over.
                    if (side >= 0.0 && t >= 0.0 && t <= 1.0 && side < s) {
                        s = side;
                        break;
                    }
                }
            }
        }
        // An infinite s means no hit was found.
        if (s == Double.POSITIVE_INFINITY || s > maxDistance) {
            return null;
        }

        double hx = start.x + s * dx, hy = start.y + s * dy, hz = start.z + s * dz;
        double t = projectionParameter(hx, hy, hz, a[0], a[1], a[2], b[0], b[1], b[2]);
        // The normal points from the nearest axis point to the hit. This serves both the side and
        // the end spheres.
        double nx = hx - (a[0] + t * ux), ny = hy - (a[1] + t * uy), nz = hz - (a[2] + t * uz);
        double nl = Math.sqrt(nx * nx + ny * ny + nz * nz);
        // The length is zero when the hit lies on the axis, as with a zero radius. The normal is
        // then left as it is.
        if (nl > 0.0) {
            nx /= nl;
            ny /= nl;
            nz /= nl;
        }
        VertexSink result = new LineCursor();
        result.addPointColored((float) hx, (float) hy, (float) hz, 0);
        result.addRecord(PointFactory.of(nx, ny, nz, 10));
        return result;
    }
}
