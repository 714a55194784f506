package unnamed;

import app.math.PointD3;
import app.math.Vec3d;

/** Where a picking ray meets a surface: the point, the distance along the ray and the surface normal there. */
public class SurfaceHit {

	private static final int MAX_STEPS = 200;
	private static final double EPSILON = 1e-6;

	public final PointD3 point;
	public final double distance;
	public final Vec3d normal;

	public SurfaceHit(PointD3 point, double distance, Vec3d normal) {
		this.point = point;
		this.distance = distance;
		this.normal = normal;
	}

	private static PointD3 along(PointD3 origin, Vec3d dir, double t) {
		return new PointD3(origin.x + t * dir.x, origin.y + t * dir.y, origin.z + t * dir.z);
	}

	/** Where the ray meets the plane of the frame (z = 0), or null when it runs parallel or points away. */
	public static SurfaceHit onPlane(ExportProfile frame, PointD3 origin, Vec3d dir) {
		if (frame == null || origin == null || dir == null)
			return null;
		Vec3d n = frame.getAxisZ();
		// d is the cosine-like product n·dir; when it is near zero, the ray runs parallel to the
		// plane.
		double d = n.x * dir.x + n.y * dir.y + n.z * dir.z;
		if (Math.abs(d) < EPSILON)
			return null;
		// t is measured in lengths of dir; a negative t means the plane lies behind the origin.
		double t = -frame.signedDistance(origin.x, origin.y, origin.z) / d;
		return t < 0 ? null : new SurfaceHit(along(origin, dir, t), t, new Vec3d(n));
	}

	/**
	 * Where the ray first meets the body: marches along it by the body's distance to each point until
	 * it touches the surface, or null when it passes by.
	 */
	public static SurfaceHit pick(Node4 body, PointD3 origin, Vec3d dir) {
		// A zero direction cannot be normalized, so it gives no hit.
		if (body == null || origin == null || dir == null || dir.length() < EPSILON)
			return null;
		Vec3d unit = new Vec3d(dir);
		unit.normalize();
		// The tolerances grow with the distance at the origin, which is at least 1e-3. A distance
		// of 50 gives a hit tolerance of 0.005 and a travel limit of 50000.
		double t = 0, scale = Math.max(1e-3, Math.abs(body.signedDistance(origin.x, origin.y, origin.z)));
		for (int i = 0; i < MAX_STEPS; i++) {
			PointD3 p = along(origin, unit, t);
			// Stepping by the distance to the body does not jump past the surface, as long as
			// signedDistance does not overstate the distance.
			double d = Math.abs(body.signedDistance(p.x, p.y, p.z));
			if (d < 1e-4 * scale) {
				// The gradient is estimated by central differences with step h, and its direction
				// is taken as the normal.
				double h = 1e-3 * scale;
				Vec3d normal = new Vec3d(body.signedDistance(p.x + h, p.y, p.z) - body.signedDistance(p.x - h, p.y, p.z),
						body.signedDistance(p.x, p.y + h, p.z) - body.signedDistance(p.x, p.y - h, p.z),
						body.signedDistance(p.x, p.y, p.z + h) - body.signedDistance(p.x, p.y, p.z - h));
				// A zero gradient is left as a zero normal rather than normalized.
				if (normal.length() > 0)
					normal.normalize();
				return new SurfaceHit(p, t, normal);
			}
			t += d;
			// The march also stops after 1000 times the scale of travel, besides the 200 step
			// limit.
			if (t > 1e3 * scale)
				break;
		}
		return null;
	}
}
