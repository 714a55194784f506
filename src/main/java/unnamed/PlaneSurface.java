package unnamed;

import app.math.PointD3;
import app.math.PointF3;

/**
 * A flat rectangle in space, given by three of its corners in order: it spans from the first corner
 * along the edge to the second and along the edge from the second to the third.
 */
public class PlaneSurface {
   private static final double EPSILON = 1e-12;

   private final double[] origin;
   private final double[] u;
   private final double[] v;

   public PlaneSurface(PointF3 first, PointF3 second, PointF3 third) {
      origin = new double[] { first.x, first.y, first.z };
      u = new double[] { second.x - first.x, second.y - first.y, second.z - first.z };
      // v runs from the second corner to the third, not from the first, so the corners are origin,
      // origin+u, origin+u+v and origin+v.
      v = new double[] { third.x - second.x, third.y - second.y, third.z - second.z };
   }

   /** Whether the corners span a surface (the two edges are neither empty nor parallel). */
   public boolean isValid() {
      // The squared length of u cross v is the squared area; edges that are empty or parallel give
      // about zero.
      return dot(cross(u, v), cross(u, v)) > EPSILON;
   }

   /** Distance from a point to the nearest point of the rectangle. */
   public double distanceTo(double x, double y, double z) {
      double[] q = { x - origin[0], y - origin[1], z - origin[2] };
      // s and t are found by projecting onto u and v separately and clamping each to [0, 1], which
      // assumes the two edges are perpendicular.
      double s = clamp(dot(q, u) / dot(u, u));
      double t = clamp(dot(q, v) / dot(v, v));
      double dx = q[0] - s * u[0] - t * v[0];
      double dy = q[1] - s * u[1] - t * v[1];
      double dz = q[2] - s * u[2] - t * v[2];
      return Math.sqrt(dx * dx + dy * dy + dz * dz);
   }

   /** Whether the rectangle and the box share a point (separating axis test). */
   public boolean intersects(BoundingBox2 box) {
      if (!BoundingBox2.isValid(box)) return false;
      PointD3 min = box.getMin(), max = box.getMax();
      double[] center = { (min.x + max.x) / 2, (min.y + max.y) / 2, (min.z + max.z) / 2 };
      double[] half = { (max.x - min.x) / 2, (max.y - min.y) / 2, (max.z - min.z) / 2 };
      // The loop fills the three box axes and the six crosses of the two edges with them, and the
      // normal comes after.
      double[][] axes = new double[13][];
      int n = 0;
      for (int i = 0; i < 3; i++) {
         double[] e = new double[3];
         e[i] = 1;
         axes[n++] = e;
         axes[n++] = cross(u, e);
         axes[n++] = cross(v, e);
      }
      axes[n++] = cross(u, v);
      for (int a = 0; a < n; a++) {
         double[] axis = axes[a];
         // Parallel edges give a near-zero axis, which separates nothing and is skipped.
         if (dot(axis, axis) < EPSILON) continue;
         double boxCenter = dot(center, axis);
         double boxRadius = half[0] * Math.abs(axis[0]) + half[1] * Math.abs(axis[1]) + half[2] * Math.abs(axis[2]);
         double p0 = dot(origin, axis), pu = dot(u, axis), pv = dot(v, axis);
         // The rectangle's interval starts at p0 and adds only the negative and positive parts:
         // with pu = 2 and pv = -1 it spans p0 - 1 to p0 + 2.
         double lo = p0 + Math.min(0, pu) + Math.min(0, pv);
         double hi = p0 + Math.max(0, pu) + Math.max(0, pv);
         // A gap on any one axis proves there is no overlap.
         if (hi < boxCenter - boxRadius || lo > boxCenter + boxRadius) return false;
      }
      return true;
   }

   private static double clamp(double value) {
      // A zero-length edge gives 0/0; that NaN becomes 0, so that edge adds nothing.
      return Double.isNaN(value) ? 0 : Math.max(0, Math.min(1, value));
   }

   private static double dot(double[] a, double[] b) {
      return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
   }

   private static double[] cross(double[] a, double[] b) {
      return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
   }
}
