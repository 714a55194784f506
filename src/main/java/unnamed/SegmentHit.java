package unnamed;

import org.jogamp.vecmath.Matrix4d;

/**
 * Whether a world segment passes through the pick cone of a ray. The ray is given by its frame
 * (local to world: x and y across the ray, z along it, origin at the eye); a point at depth z
 * hits when it lies within {@code width / 2 * z} across x and {@code height / 2 * z} across y.
 */
public final class SegmentHit {

	private SegmentHit() {
	}

	public static boolean hits(double ax, double ay, double az, double bx, double by, double bz, Matrix4d rayFrame,
			double width, double height, double scaleX, double scaleY, double fuzziness) {
		Matrix4d toRay = new Matrix4d(rayFrame);
		try {
			// A frame that cannot be inverted makes invert throw, and that counts as a miss.
			toRay.invert();
		} catch (RuntimeException singular) {
			return false;
		}
		double[] a = local(toRay, ax, ay, az), b = local(toRay, bx, by, bz);
		// The tiny floor keeps a zero width or height from dividing by zero below.
		double hw = Math.max(width, 1e-12) / 2, hh = Math.max(height, 1e-12) / 2;
		// the point of the segment nearest the ray's axis, across it in units of the cone's size
		double ux = a[0] / hw, uy = a[1] / hh, dx = (b[0] - a[0]) / hw, dy = (b[1] - a[1]) / hh;
		double len2 = dx * dx + dy * dy;
		// Clamping keeps the nearest point on the segment. A segment that projects to a single
		// point uses a.
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ux * dx + uy * dy) / len2));
		// The nearest point is chosen without regard to depth, so both ends are tested as well.
		return inside(a, b, t, hw, hh) || inside(a, b, 0, hw, hh) || inside(a, b, 1, hw, hh);
	}

	private static boolean inside(double[] a, double[] b, double t, double hw, double hh) {
		double x = a[0] + t * (b[0] - a[0]), y = a[1] + t * (b[1] - a[1]), z = a[2] + t * (b[2] - a[2]);
		double depth = z;
		// A point behind the eye has negative depth and never passes. At depth 0, only a point on
		// the axis passes.
		return Math.abs(x) <= hw * depth && Math.abs(y) <= hh * depth;
	}

	private static double[] local(Matrix4d m, double x, double y, double z) {
		return new double[] { m.m00 * x + m.m01 * y + m.m02 * z + m.m03, m.m10 * x + m.m11 * y + m.m12 * z + m.m13,
				m.m20 * x + m.m21 * y + m.m22 * z + m.m23 };
	}
}
