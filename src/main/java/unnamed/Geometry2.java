package unnamed;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointF2;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec2d;
import app.math.Vec3d;
import app.math.Vec3f;

/**
 * Vector and point helpers of the 3D views: distances, dot and cross products, offsets along
 * directions, projections onto lines and planes, line and plane intersections, and the standard
 * axes. Results are new objects; arguments are left unchanged unless a method says otherwise.
 * Lines are given as a point and a direction, planes as a point and a normal.
 */
public class Geometry2 {

	/** Each component of a unit vector at 45 degrees between two axes. */
	public static final double DIAGONAL = Math.sqrt(0.5);
	/** Diagonal of a unit cube. */
	public static final double DIAGONAL_FACTOR = Math.sqrt(3.0);
	/** Radius of the sphere around a cube, per edge length. */
	public static final double RATIO = DIAGONAL_FACTOR;
	/** Diagonal of a unit cube, for the radius of the sphere around a node's bounds. */
	public static double radiusFactor = DIAGONAL_FACTOR;
	/** Scale of the sphere drawn around the viewer, relative to the view radius. */
	public static final double RADIUS_SCALE = 1.0;
	/** Model units per world unit of tiled sphere views. */
	public static final double UNIT_SIZE = 1.0;
	/** Millimetres per metre, turning tile scales given in millimetres into metres. */
	public static final double SCALE_DIVISOR = 1000.0;

	/**
	 * Below this a squared length, length or denominator counts as zero; callers then return 0,
	 * null or infinity instead of dividing.
	 */
	private static final double EPSILON = 1e-12;

	/**
	 * Only static members; nothing needs an instance.
	 */
	protected Geometry2() {
	}

	// --- standard axes

	public static Vec3d unitX() {
		return new Vec3d(1, 0, 0);
	}

	public static Vec3d unitY() {
		return new Vec3d(0, 1, 0);
	}

	public static Vec3d unitZ() {
		return new Vec3d(0, 0, 1);
	}

	public static Vec3d axisX() {
		return unitX();
	}

	public static Vec3d axisY() {
		return unitY();
	}

	public static Vec3d axisZ() {
		return unitZ();
	}

	public static Vec3d origin() {
		return new Vec3d(0, 0, 0);
	}

	/** Up is +Y in the view (y up, as its camera and the ground below it). */
	public static Vec3d upAxis() {
		return unitY();
	}

	public static Vec3d defaultUp() {
		return unitZ();
	}

	public static Vec3d upVector() {
		return unitZ();
	}

	public static Vec3f getUpAxis() {
		return new Vec3f(0, 0, 1);
	}

	/** Views look along +Y by default. */
	public static Vec3f forwardAxis() {
		return new Vec3f(0, 1, 0);
	}

	public static Vec3d defaultDirection() {
		return unitY();
	}

	/** The axis of a new shape: up. */
	public static Vec3f defaultAxis() {
		return new Vec3f(0, 0, 1);
	}

	public static Vec3f defaultFirstAxis() {
		return new Vec3f(1, 0, 0);
	}

	public static Vec3f defaultSecondAxis() {
		return new Vec3f(0, 1, 0);
	}

	public static Vec3f defaultThirdAxis() {
		return new Vec3f(0, 0, 1);
	}

	public static double toRadians(final double degrees) {
		return Math.toRadians(degrees);
	}

	public static float toRadians(final float degrees) {
		return (float) Math.toRadians(degrees);
	}

	// --- distances

	public static double distanceSq(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
		final double dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
		return dx * dx + dy * dy + dz * dz;
	}

	public static double distanceSquared(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
		return distanceSq(x1, y1, z1, x2, y2, z2);
	}

	public static double distance(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
		return Math.sqrt(distanceSq(x1, y1, z1, x2, y2, z2));
	}

	public static double distanceBetween(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
		return distance(x1, y1, z1, x2, y2, z2);
	}

	public static double distance(final Tuple3d a, final Tuple3d b) {
		return distance(a.x, a.y, a.z, b.x, b.y, b.z);
	}

	public static double distance(final PointD3 a, final PointD3 b) {
		return distance(a.x, a.y, a.z, b.x, b.y, b.z);
	}

	public static double distance(final PointF3 a, final PointF3 b) {
		return distance(a.x, a.y, a.z, b.x, b.y, b.z);
	}

	public static double distance(final Tuple3d a, final Tuple3f b) {
		return distance(a.x, a.y, a.z, b.x, b.y, b.z);
	}

	public static double distance(final Tuple3f a, final Tuple3d b) {
		return distance(a.x, a.y, a.z, b.x, b.y, b.z);
	}

	/** Distance between two 2D points. */
	public static float distance(final PointF2 a, final PointF2 b) {
		// hypot keeps large coordinate differences from overflowing when squared.
		return (float) Math.hypot(b.x - a.x, b.y - a.y);
	}

	public static double distanceBetween(final PointD3 a, final PointD3 b) {
		return distance(a, b);
	}

	public static float distanceBetween(final PointF3 a, final PointF3 b) {
		return (float) distance(a, b);
	}

	public static double pointDistance(final PointD3 a, final PointD3 b) {
		return distance(a, b);
	}

	public static double distanceTo(final PointD3 a, final PointF3 b) {
		return distance(a, b);
	}

	public static double squaredDistance(final Tuple3d a, final Tuple3d b) {
		return distanceSq(a.x, a.y, a.z, b.x, b.y, b.z);
	}

	public static double distanceSquared(final Tuple3d a, final Tuple3d b) {
		return squaredDistance(a, b);
	}

	public static double distanceSquared(final PointF3 a, final PointF3 b) {
		return distanceSq(a.x, a.y, a.z, b.x, b.y, b.z);
	}

	/**
	 * Distance from a point to the line through the origin along the given direction.
	 */
	public static double distanceTo(final PointF3 p, final Vec3d direction) {
		return axialDistance(new PointD3(p), new PointD3(), direction);
	}

	/**
	 * Distance between the point p1 and the plane through p2 with the normal dir (the normal need not
	 * be unit length).
	 */
	public static double distanceBetween(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2,
			final double dx, final double dy, final double dz) {
		// projectLength divides by the normal's length, so any non-zero normal works; a zero
		// normal gives distance 0.
		return Math.abs(projectLength(x1 - x2, y1 - y2, z1 - z2, dx, dy, dz));
	}

	/** Distance from p to the line through origin along direction (the direction need not be unit length). */
	public static double axialDistance(final Tuple3d p, final Tuple3d origin, final Tuple3d direction) {
		final double len2 = direction.x * direction.x + direction.y * direction.y + direction.z * direction.z;
		// A zero direction gives t = 0, so the result is just the distance from p to origin.
		final double t = len2 < EPSILON ? 0 : ((p.x - origin.x) * direction.x + (p.y - origin.y) * direction.y + (p.z - origin.z) * direction.z) / len2;
		return distance(p.x, p.y, p.z, origin.x + t * direction.x, origin.y + t * direction.y, origin.z + t * direction.z);
	}

	/**
	 * Signed distance of the point (x2, y2, z2) from the point (x1, y1, z1) measured along the
	 * unit axis (ax, ay, az).
	 */
	public static double axisDistance(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2,
			final double ax, final double ay, final double az) {
		return dot(x2 - x1, y2 - y1, z2 - z1, ax, ay, az);
	}

	/** Length of the projection of (x, y, z) onto the direction (dx, dy, dz). */
	public static double projectLength(final double x, final double y, final double z, final double dx, final double dy, final double dz) {
		final double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// A zero direction gives 0, not NaN.
		return len < EPSILON ? 0 : dot(x, y, z, dx, dy, dz) / len;
	}

	// --- products

	public static double dot(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
		return x1 * x2 + y1 * y2 + z1 * z2;
	}

	public static double dotProduct(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
		return dot(x1, y1, z1, x2, y2, z2);
	}

	public static double dotComponents(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
		return dot(x1, y1, z1, x2, y2, z2);
	}

	public static double dot(final Tuple3d a, final Tuple3d b) {
		return dot(a.x, a.y, a.z, b.x, b.y, b.z);
	}

	public static double dot(final Vec3d a, final Vec3d b) {
		return a.dot(b);
	}

	public static float dot(final Vec3f a, final Vec3f b) {
		return a.dot(b);
	}

	public static double dot(final Tuple3d a, final Tuple3f b) {
		return dot(a.x, a.y, a.z, b.x, b.y, b.z);
	}

	public static double dot(final Tuple3f a, final Tuple3d b) {
		return dot(a.x, a.y, a.z, b.x, b.y, b.z);
	}

	public static double dot(final Vec2d a, final Vec2d b) {
		return a.dot(b);
	}

	public static double dotWithAxis(final Tuple3d direction, final Tuple3d axis) {
		return dot(direction, axis);
	}

	public static double dotWithAxis(final Tuple3d direction, final Tuple3f axis) {
		return dot(direction, axis);
	}

	public static Vec3d cross(final Tuple3d a, final Tuple3d b) {
		return new Vec3d(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	public static Vec3f cross(final Vec3f a, final Vec3f b) {
		final Vec3f c = new Vec3f();
		c.cross(a, b);
		return c;
	}

	public static Vec3d cross(final Tuple3f a, final Tuple3d b) {
		return cross(new Vec3d(a), b);
	}

	/** The direction from a to b, of unit length: the way a chain through the points a and b runs. */
	public static Vec3d crossProduct(final Tuple3d a, final Tuple3d b) {
		return directionBetween(a, b);
	}

	/** The unit vector perpendicular to both a and b. */
	public static Vec3d perpendicular(final Tuple3f a, final Tuple3d b) {
		final Vec3d n = cross(a, b);
		// a and b must not be parallel, or the cross product is zero and has no direction to
		// normalize.
		n.normalize();
		return n;
	}

	/** How far apart the points a and b lie (SphereCluster.mergeGroups: a circle's centre from a chain's last one). */
	public static double angleBetween(final Tuple3d a, final Tuple3d b) {
		return distance(a, b);
	}

	public static double lengthOf(final Tuple3d v) {
		return Math.sqrt(dot(v, v));
	}

	/** A direction that can be used: finite, not zero. */
	public static boolean isValid(final Tuple3d v) {
		// The squared length is tested, so any vector shorter than about 1e-6 is rejected.
		return v != null && Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z) && dot(v, v) > EPSILON;
	}

	/**
	 * Whether two directions are within the angle whose cosine is given; with {@code eitherWay}
	 * opposite directions count too.
	 */
	public static boolean isParallel(final Tuple3d a, final Tuple3d b, final double cosLimit, final boolean eitherWay) {
		// A zero-length argument makes cos NaN, and NaN >= cosLimit is false, so such a pair never
		// counts as parallel.
		final double cos = dot(a, b) / (lengthOf(a) * lengthOf(b));
		return (eitherWay ? Math.abs(cos) : cos) >= cosLimit;
	}

	public static boolean isAligned(final Tuple3d a, final Tuple3d b, final double cosLimit, final boolean eitherWay) {
		return isParallel(a, b, cosLimit, eitherWay);
	}

	public static boolean areParallel(final Tuple3d a, final Tuple3d b, final double cosLimit, final boolean eitherWay) {
		return isParallel(a, b, cosLimit, eitherWay);
	}

	// --- differences and offsets

	/** a - b. */
	public static Vec3d difference(final Tuple3d a, final Tuple3d b) {
		return new Vec3d(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public static Vec3d subtract(final Tuple3d a, final Tuple3d b) {
		return difference(a, b);
	}

	/** The point p moved back by the vector v. */
	public static PointD3 subtract(final PointD3 p, final Vec3d v) {
		return new PointD3(p.x - v.x, p.y - v.y, p.z - v.z);
	}

	/** a - b for 2D points. */
	public static Vec2d difference(final PointD2 a, final PointD2 b) {
		return new Vec2d(a.x - b.x, a.y - b.y);
	}

	/** The 2D point p moved by d along the axis. */
	public static PointD2 offsetAlong(final PointD2 p, final Vec2d axis, final double d) {
		return new PointD2(p.x + axis.x * d, p.y + axis.y * d);
	}

	public static Vec3f subtract(final PointF3 a, final PointF3 b) {
		return new Vec3f(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	/** The vector from a to b. */
	public static Vec3d vectorBetween(final Tuple3d a, final Tuple3d b) {
		return difference(b, a);
	}

	public static Vec3d vectorBetween(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
		return new Vec3d(x2 - x1, y2 - y1, z2 - z1);
	}

	public static Vec3d vectorFrom(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
		return vectorBetween(x1, y1, z1, x2, y2, z2);
	}

	public static Vec3d offsetBetween(final Tuple3d a, final Tuple3d b) {
		return vectorBetween(a, b);
	}

	public static Vec3f offsetBetween(final Tuple3f a, final Tuple3f b) {
		return new Vec3f(b.x - a.x, b.y - a.y, b.z - a.z);
	}

	public static Vec3d offsetBetween(final Tuple3f a, final Tuple3d b) {
		return vectorBetween(new PointD3(a), b);
	}

	/** The unit vector from a to b. */
	public static Vec3d directionBetween(final Tuple3d a, final Tuple3d b) {
		final Vec3d d = vectorBetween(a, b);
		// a and b must differ, or the vector is zero and has no direction.
		d.normalize();
		return d;
	}

	public static Vec3d direction(final PointD3 a, final PointD3 b) {
		return directionBetween(a, b);
	}

	public static Vec3f direction(final PointF3 a, final PointF3 b) {
		final Vec3f d = new Vec3f(b.x - a.x, b.y - a.y, b.z - a.z);
		d.normalize();
		return d;
	}

	public static Vec3d direction(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
		final Vec3d d = vectorBetween(x1, y1, z1, x2, y2, z2);
		d.normalize();
		return d;
	}

	public static Vec3f directionBetween(final PointF3 a, final PointF3 b) {
		return direction(a, b);
	}

	/** The point one unit from p in the direction of v. */
	public static PointD3 directionBetween(final PointD3 p, final Vec3d v) {
		// Copied so v is not normalized in place; v need not be unit length.
		final Vec3d d = new Vec3d(v);
		d.normalize();
		return offset(p, d, 1.0);
	}

	public static Vec3d directionTo(final Tuple3d from, final Tuple3d to) {
		return directionBetween(from, to);
	}

	public static Vec3d toDirection(final Tuple3f from, final Tuple3d to) {
		return directionBetween(new PointD3(from), to);
	}

	/** The unit normal pointing from inside towards p. */
	public static Vec3f normalFrom(final PointF3 inside, final PointF3 p) {
		return direction(inside, p);
	}

	public static Vec3d add(final Tuple3d a, final Tuple3d b) {
		return new Vec3d(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	/** The point p moved by the vector v. */
	public static PointD3 add(final PointD3 a, final Vec3d b) {
		return new PointD3(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	public static Vec3d negated(final Tuple3d v) {
		return new Vec3d(-v.x, -v.y, -v.z);
	}

	public static Vec2d scaled(final Vec2d v, final double s) {
		return new Vec2d(v.x * s, v.y * s);
	}

	/** Scales the vector in place. */
	public static void scale(final Tuple3d v, final double s) {
		v.scale(s);
	}

	/** p + v * d. */
	public static PointD3 offset(final Tuple3d p, final Tuple3d v, final double d) {
		return new PointD3(p.x + v.x * d, p.y + v.y * d, p.z + v.z * d);
	}

	public static PointF3 offset(final PointF3 p, final Tuple3f v, final double d) {
		// Computed in double and rounded to float only once per component.
		return new PointF3((float) (p.x + v.x * d), (float) (p.y + v.y * d), (float) (p.z + v.z * d));
	}

	public static PointD3 offset(final Tuple3d p, final Tuple3d v) {
		return offset(p, v, 1.0);
	}

	public static PointD3 offsetAlong(final Tuple3d p, final Tuple3d v, final double d) {
		return offset(p, v, d);
	}

	public static PointD3 offsetPoint(final Tuple3d p, final Tuple3d v, final double d) {
		return offset(p, v, d);
	}

	public static PointD3 pointAlong(final Tuple3d p, final Tuple3d v, final double d) {
		return offset(p, v, d);
	}

	public static PointD3 along(final Tuple3d p, final Tuple3d v, final double d) {
		return offset(p, v, d);
	}

	public static PointD3 translate(final Tuple3d p, final Tuple3d v, final double d) {
		return offset(p, v, d);
	}

	public static PointD3 translate(final Tuple3d p, final Tuple3d v) {
		return offset(p, v, 1.0);
	}

	public static PointD3 transform(final Tuple3d p, final Tuple3d v, final double d) {
		return offset(p, v, d);
	}

	public static PointD3 combine(final Tuple3d p, final Tuple3d v) {
		return offset(p, v, 1.0);
	}

	/** The end of the given vector laid from p. */
	public static PointD3 toPoint(final Tuple3f p, final Tuple3d v) {
		return offset(new PointD3(p), v, 1.0);
	}

	public static PointD3 midpoint(final Tuple3d a, final Tuple3d b) {
		return new PointD3((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2);
	}

	public static PointF3 midpoint(final PointF3 a, final PointF3 b) {
		return new PointF3((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2);
	}

	public static PointF3 center(final PointF3 a, final PointF3 b) {
		return midpoint(a, b);
	}

	/** b + (a - b) * t: t = 1 gives a, t = 0 gives b. */
	public static PointD3 lerp(final Tuple3d a, final Tuple3d b, final double t) {
		// Note the order: t = 1 gives a, not b. t = 0.25 lies a quarter of the way from b to a.
		return new PointD3(b.x + (a.x - b.x) * t, b.y + (a.y - b.y) * t, b.z + (a.z - b.z) * t);
	}

	// --- projections

	/** The part of v along the direction onto; with {@code unit} the result is normalized. */
	public static Vec3d projectVector(final Tuple3d v, final Tuple3d onto, final boolean unit) {
		final double len2 = dot(onto, onto);
		final Vec3d r = new Vec3d(onto);
		// A zero onto vector gives the zero vector.
		r.scale(len2 < EPSILON ? 0 : dot(v, onto) / len2);
		// Normalizes only a non-zero result, so a v square to onto comes back as the zero vector
		// even with unit set.
		if (unit && dot(r, r) > EPSILON) {
			r.normalize();
		}
		return r;
	}

	/** The part of v perpendicular to the normal; with {@code keepLength} scaled to v's length. */
	public static Vec3d orthogonalize(final Tuple3f v, final Tuple3d normal, final boolean keepLength) {
		return orthogonalize(new Vec3d(v), normal, keepLength);
	}

	public static Vec3d orthogonalize(final Tuple3d v, final Tuple3d normal, final boolean keepLength) {
		final Vec3d r = new Vec3d(v);
		r.sub(projectVector(v, normal, false));
		// When v runs along the normal the remainder is zero and is returned as is, ignoring
		// keepLength.
		if (dot(r, r) > EPSILON) {
			r.normalize();
			if (keepLength) {
				r.scale(lengthOf(v));
			}
		}
		return r;
	}

	/** The point on the line (origin, direction) nearest p; with {@code clamp} not behind origin. */
	public static PointD3 projectToLine(final Tuple3d p, final Tuple3d origin, final Tuple3d direction, final boolean clamp) {
		final double len2 = dot(direction, direction);
		// t is in units of the direction's length, so the direction need not be unit; clamp only
		// stops points behind origin.
		double t = len2 < EPSILON ? 0 : dot(p.x - origin.x, p.y - origin.y, p.z - origin.z, direction.x, direction.y, direction.z) / len2;
		if (clamp) {
			t = Math.max(0, t);
		}
		return offset(origin, direction, t);
	}

	public static PointD3 projectToLine(final Tuple3d p, final Tuple3f origin, final Tuple3d direction, final boolean clamp) {
		return projectToLine(p, new PointD3(origin), direction, clamp);
	}

	/** The point of the segment from origin along direction for up to length units nearest p. */
	public static PointD3 line(final Tuple3d p, final Tuple3d direction, final Tuple3d origin, final double length) {
		final double len = lengthOf(direction);
		// Dividing by len, not len2, makes t a distance in the units of length. Direction (2,0,0),
		// p at x = 6, length 4: t = 12 / 2 = 6, clamped to 4, then 4 / 2 = 2 steps of direction
		// give origin + (4,0,0).
		double t = len < EPSILON ? 0 : dot(p.x - origin.x, p.y - origin.y, p.z - origin.z, direction.x, direction.y, direction.z) / len;
		t = Math.max(0, Math.min(length, t));
		return offset(origin, direction, len < EPSILON ? 0 : t / len);
	}

	/**
	 * Projects p straight onto the plane through planePoint with the given normal; with
	 * {@code alongNormalOnly} only the distance along the normal is kept and the point returned
	 * is planePoint moved by it.
	 */
	public static PointD3 projectOntoPlane(final Tuple3d planePoint, final Tuple3d p, final Tuple3d normal, final boolean alongNormalOnly) {
		final double len2 = dot(normal, normal);
		final double t = len2 < EPSILON ? 0 : dot(p.x - planePoint.x, p.y - planePoint.y, p.z - planePoint.z, normal.x, normal.y, normal.z) / len2;
		// With alongNormalOnly the offset of p along the normal is laid off from planePoint;
		// otherwise p is moved back by it onto the plane.
		return alongNormalOnly ? offset(planePoint, normal, t) : offset(p, normal, -t);
	}

	public static PointD3 projectOntoPlane(final Tuple3d planePoint, final Tuple3f p, final Tuple3f normal, final boolean alongNormalOnly) {
		return projectOntoPlane(planePoint, new PointD3(p), new Vec3d(normal), alongNormalOnly);
	}

	public static PointF3 projectOntoPlane(final PointF3 planePoint, final PointF3 p, final Tuple3f normal, final boolean alongNormalOnly) {
		return new PointF3(projectOntoPlane(new PointD3(planePoint), new PointD3(p), new Vec3d(normal), alongNormalOnly));
	}

	/** Projects p straight onto the plane through planePoint with the given normal into out. */
	public static PointD3 projectOntoPlane(final Tuple3d p, final Tuple3d planePoint, final Tuple3d normal, final PointD3 out) {
		// Unlike the overloads above, p comes first and planePoint second.
		out.set(projectOntoPlane(planePoint, p, normal, false));
		return out;
	}

	public static PointF3 projectOnPlane(final PointF3 p, final PointF3 planePoint, final Vec3f normal, final boolean alongNormalOnly) {
		return new PointF3(projectOntoPlane(new PointD3(planePoint), new PointD3(p), new Vec3d(normal), alongNormalOnly));
	}

	/**
	 * Central projection of p from the centre onto the plane through planePoint with the given
	 * normal; p itself when the ray from the centre runs parallel to the plane.
	 */
	public static PointD3 projectToPlane(final Tuple3d p, final Tuple3d planePoint, final Tuple3d normal, final Tuple3d center) {
		// The ray runs from center to p unnormalized, so t = 1 would be p itself.
		final PointD3 hit = intersect(planePoint, normal, center, vectorBetween(center, p), false);
		return hit != null ? hit : new PointD3(p.x, p.y, p.z);
	}

	// --- intersections

	/**
	 * Where the line through linePoint along lineDir meets the plane through planePoint with the
	 * given normal; null when they are parallel, or with {@code rayOnly} when the hit lies behind
	 * linePoint.
	 */
	public static PointD3 intersect(final Tuple3d planePoint, final Tuple3d normal, final Tuple3d linePoint, final Tuple3d lineDir, final boolean rayOnly) {
		final double denom = dot(lineDir, normal);
		// denom scales with both vectors' lengths, so very short vectors are treated as parallel
		// too.
		if (Math.abs(denom) < EPSILON) {
			return null;
		}
		final double t = dot(planePoint.x - linePoint.x, planePoint.y - linePoint.y, planePoint.z - linePoint.z, normal.x, normal.y, normal.z) / denom;
		// t counts lengths of lineDir from linePoint; a negative t lies behind it.
		return rayOnly && t < 0 ? null : offset(linePoint, lineDir, t);
	}

	/**
	 * Where the ray from origin along dir meets the plane through p square to the ray: the point
	 * of the ray's line nearest p; null with {@code rayOnly} when it lies behind origin.
	 */
	public static PointD3 intersect(final PointD3 origin, final PointD3 p, final Vec3d dir, final boolean rayOnly) {
		// The ray's own direction serves as the plane normal, which makes the hit the foot of p on
		// the ray's line.
		return intersect(p, dir, origin, dir, rayOnly);
	}

	public static PointD3 intersect(final Tuple3d planePoint, final Tuple3d normal, final Tuple3d linePoint, final Tuple3d lineDir) {
		return intersect(planePoint, normal, linePoint, lineDir, false);
	}

	public static PointF3 intersect(final PointF3 planePoint, final Tuple3f normal, final PointF3 linePoint, final Tuple3f lineDir, final boolean rayOnly) {
		final PointD3 hit = intersect(new PointD3(planePoint), new Vec3d(normal), new PointD3(linePoint), new Vec3d(lineDir), rayOnly);
		return hit == null ? null : new PointF3(hit);
	}

	/** Where the line through p along dir meets the plane through origin with the given normal. */
	public static PointD3 intersectPlane(final Tuple3d p, final Tuple3f dir, final Tuple3d origin, final Tuple3d normal) {
		return intersect(origin, normal, p, new Vec3d(dir), false);
	}

	/** Where the line through points a and b meets the plane through p with normal n. */
	public static PointD3 intersectLinePlane(final double ax, final double ay, final double az, final double bx, final double by, final double bz,
			final double px, final double py, final double pz, final double nx, final double ny, final double nz) {
		return intersect(new PointD3(px, py, pz), new Vec3d(nx, ny, nz), new PointD3(ax, ay, az), new Vec3d(bx - ax, by - ay, bz - az), false);
	}

	/**
	 * How far along the line from (sx, sy, sz) in direction (dx, dy, dz) it meets the plane through
	 * (ox, oy, oz) with normal (nx, ny, nz); the meeting point goes into hit. Infinity when the
	 * line runs parallel to the plane.
	 */
	public static double planeHitDistance(final double ox, final double oy, final double oz, final double nx, final double ny, final double nz,
			final double sx, final double sy, final double sz, final double dx, final double dy, final double dz, final PointD3 hit) {
		final double denom = dot(dx, dy, dz, nx, ny, nz);
		if (Math.abs(denom) < EPSILON) {
			// hit is left unchanged in this case.
			return Double.POSITIVE_INFINITY;
		}
		final double t = dot(ox - sx, oy - sy, oz - sz, nx, ny, nz) / denom;
		if (hit != null) {
			hit.set(sx + t * dx, sy + t * dy, sz + t * dz);
		}
		return t;
	}

	/**
	 * Parameter along line 1 of its point nearest line 2, or NaN for parallel lines.
	 */
	private static double nearestParameter(final Tuple3d p1, final Tuple3d d1, final Tuple3d p2, final Tuple3d d2) {
		// Minimizes |p1 + t d1 - p2 - s d2|; denom = a c - b b is |d1|² |d2|² sin² of the angle,
		// zero for parallel lines.
		final double a = dot(d1, d1), b = dot(d1, d2), c = dot(d2, d2);
		final double wx = p1.x - p2.x, wy = p1.y - p2.y, wz = p1.z - p2.z;
		final double d = dot(d1.x, d1.y, d1.z, wx, wy, wz), e = dot(d2.x, d2.y, d2.z, wx, wy, wz);
		final double denom = a * c - b * b;
		// The limit grows with a c, so the parallel test depends on the angle, not on how long d1
		// and d2 are. d1 = (1,0,0), d2 = (0,1,0), p1 at the origin, p2 = (3,-1,5): a = c = 1, b =
		// 0, d = -3, e = 1, t = 3, giving (3,0,0).
		return Math.abs(denom) < EPSILON * Math.max(1, a * c) ? Double.NaN : (b * e - c * d) / denom;
	}

	/**
	 * The point of the line (p1, d1) nearest the line (p2, d2): their intersection when they
	 * meet. Null for parallel lines, or with {@code rayOnly} when it lies behind p1.
	 */
	public static PointD3 closestPoint(final Tuple3d p1, final Tuple3d d1, final Tuple3d p2, final Tuple3d d2, final boolean rayOnly) {
		final double t = nearestParameter(p1, d1, p2, d2);
		return Double.isNaN(t) || rayOnly && t < 0 ? null : offset(p1, d1, t);
	}

	public static PointD3 closestPointF(final Tuple3d p1, final Tuple3d d1, final Tuple3d p2, final Tuple3f d2, final boolean rayOnly) {
		return closestPoint(p1, d1, p2, new Vec3d(d2), rayOnly);
	}

	public static PointD3 closestPointF(final Tuple3d p1, final Tuple3d d1, final Tuple3d p2, final Tuple3d d2, final boolean rayOnly) {
		return closestPoint(p1, d1, p2, d2, rayOnly);
	}

	public static PointF3 closestPoint(final PointF3 p1, final Vec3f d1, final PointF3 p2, final Vec3f d2) {
		// Only this overload returns null for a null p1.
		if (p1 == null) {
			return null;
		}
		final PointD3 p = closestPoint(new PointD3(p1), new Vec3d(d1), new PointD3(p2), new Vec3d(d2), false);
		return p == null ? null : new PointF3(p);
	}

	public static PointF3 closestPoint(final PointF3 p1, final Vec3f d1, final PointF3 p2, final Vec3f d2, final boolean rayOnly) {
		final PointD3 p = closestPoint(new PointD3(p1), new Vec3d(d1), new PointD3(p2), new Vec3d(d2), rayOnly);
		return p == null ? null : new PointF3(p);
	}

	public static PointD3 intersectLines(final Tuple3d p1, final Tuple3d d1, final Tuple3d p2, final Tuple3d d2, final boolean rayOnly) {
		return closestPoint(p1, d1, p2, d2, rayOnly);
	}

	public static PointD3 intersectLines(final Tuple3d p1, final Tuple3d d1, final Tuple3d p2, final Tuple3d d2) {
		return closestPoint(p1, d1, p2, d2, false);
	}

	public static PointD3 intersectLines(final Tuple3f p1, final Tuple3d d1, final Tuple3d p2, final Tuple3d d2) {
		return closestPoint(new PointD3(p1), d1, p2, d2, false);
	}

	public static PointD3 lineIntersection(final double px, final double py, final double pz, final double dx, final double dy, final double dz,
			final double qx, final double qy, final double qz, final double ex, final double ey, final double ez) {
		return closestPoint(new PointD3(px, py, pz), new Vec3d(dx, dy, dz), new PointD3(qx, qy, qz), new Vec3d(ex, ey, ez), false);
	}

	/** Shortest distance between the lines (p1, d1) and (p2, d2). */
	public static double lineDistance(final Tuple3d p1, final Tuple3d d1, final Tuple3d p2, final Tuple3d d2) {
		final double t = nearestParameter(p1, d1, p2, d2);
		if (Double.isNaN(t)) {
			return axialDistance(p1, p2, d2);
		}
		return axialDistance(offset(p1, d1, t), p2, d2);
	}

	public static double lineDistance(final Tuple3d p1, final Tuple3d d1, final Tuple3d p2, final Tuple3f d2) {
		return lineDistance(p1, d1, p2, new Vec3d(d2));
	}

	/** Same as {@link #lineDistance(Tuple3d, Tuple3d, Tuple3d, Tuple3d)} for a second line in float precision. */
	public static double lineDistance(final Tuple3d p1, final Tuple3d d1, final Tuple3f p2, final Tuple3f d2) {
		return lineDistance(p1, d1, new PointD3(p2), new Vec3d(d2));
	}

	public static PointD3 closestPointF(final Tuple3d p1, final Tuple3d d1, final Tuple3f p2, final Tuple3f d2, final boolean rayOnly) {
		return closestPoint(p1, d1, new PointD3(p2), new Vec3d(d2), rayOnly);
	}

	/**
	 * Moves p onto the axis line through axisPoint along axis (its nearest point there). The last
	 * argument, the axis the constraint was picked by, is the same axis for every caller.
	 */
	public static PointD3 constrainToAxis(final Tuple3d p, final Tuple3f axis, final Tuple3f axisPoint, final Tuple3f pickAxis) {
		return projectToLine(p, new PointD3(axisPoint), new Vec3d(axis), false);
	}

	/** The point of the axis line through axisPoint along axis nearest p. */
	public static PointF3 constrainPointToAxis(final Tuple3f axisPoint, final Tuple3f axis, final Tuple3f p, final Tuple3f pickAxis) {
		return new PointF3(projectToLine(new PointD3(p), new PointD3(axisPoint), new Vec3d(axis), false));
	}

	/**
	 * The point of the rotation axis (through axisPoint along axis) nearest the eye ray (through
	 * eye along view): where a rotation drag started.
	 */
	public static PointD3 computeAxisVector(final PointF3 axisPoint, final Vec3f axis, final PointD3 eye, final Vec3d view) {
		final PointD3 p = closestPoint(new PointD3(axisPoint), new Vec3d(axis), eye, view, false);
		// Parallel axis and eye ray fall back to axisPoint.
		return p != null ? p : new PointD3(axisPoint);
	}

	// --- rotations

	/**
	 * The rotation turning direction from into direction to, about the given pivot.
	 */
	public static Matrix4Store buildRotation(final Tuple3d pivot, final Tuple3d from, final Tuple3d to) {
		final Matrix4Store m = new Matrix4Store();
		m.setIdentity();
		// Copies, so from and to are left unchanged and need not be unit length.
		final Vec3d a = new Vec3d(from), b = new Vec3d(to);
		a.normalize();
		b.normalize();
		final Vec3d axis = cross(a, b);
		// sin is |a × b| and cos is a·b for unit a and b; atan2 of both stays accurate near 0 and
		// 180 degrees.
		final double sin = lengthOf(axis), cos = dot(a, b);
		// Equal directions skip both branches and keep the identity rotation.
		if (sin > EPSILON) {
			axis.scale(1 / sin);
			m.set(new org.jogamp.vecmath.AxisAngle4d(axis, Math.atan2(sin, cos)));
		} else if (cos < 0) {
			// Any axis square to a works for a half turn; the one of X and Y not nearly along a
			// keeps the cross product clear of zero.
			final Vec3d any = Math.abs(a.x) < 0.9 ? unitX() : unitY();
			final Vec3d perp = cross(a, any);
			perp.normalize();
			m.set(new org.jogamp.vecmath.AxisAngle4d(perp, Math.PI));
		}
		// The pivot is rotated before the translation is set, so moved is the rotation of the
		// pivot alone.
		final PointD3 moved = new PointD3(pivot.x, pivot.y, pivot.z);
		m.transform(moved);
		// Translation pivot - R·pivot keeps the pivot fixed. A quarter turn about Z around
		// (1,0,0): R·pivot = (0,1,0), translation (1,-1,0), and (0,1,0) + (1,-1,0) = (1,0,0).
		m.setTranslation(new Vec3d(pivot.x - moved.x, pivot.y - moved.y, pivot.z - moved.z));
		return m;
	}

	/** p rotated about the given axis through the origin by the angle in radians. */
	public static PointD3 rotatePoint(final Tuple3d p, final Tuple3d axis, final double angle) {
		final Matrix4Store m = new Matrix4Store();
		m.setIdentity();
		final Vec3d a = new Vec3d(axis);
		// The axis need not be unit length, but must not be zero.
		a.normalize();
		m.set(new org.jogamp.vecmath.AxisAngle4d(a, angle));
		final PointD3 r = new PointD3(p.x, p.y, p.z);
		m.transform(r);
		return r;
	}

	/**
	 * Expresses (x, y, z) in the frame whose forward axis is (fx, fy, fz), up axis (ux, uy, uz)
	 * and origin (ox, oy, oz): out gets (right, up, forward) coordinates.
	 */
	public static void rotateInto(final double x, final double y, final double z, final double fx, final double fy, final double fz,
			final double ux, final double uy, final double uz, final double ox, final double oy, final double oz, final PointD3 out) {
		final Vec3d f = new Vec3d(fx, fy, fz), u = new Vec3d(ux, uy, uz);
		f.normalize();
		// u need not be square to f but must not be parallel to it, or r has no direction.
		final Vec3d r = cross(f, u);
		r.normalize();
		// Recomputing up from r and f makes the three axes square to each other and of unit
		// length.
		final Vec3d up = cross(r, f);
		final double px = x - ox, py = y - oy, pz = z - oz;
		// Dotting with each axis gives the coordinates because the axes are orthonormal.
		out.set(dot(px, py, pz, r.x, r.y, r.z), dot(px, py, pz, up.x, up.y, up.z), dot(px, py, pz, f.x, f.y, f.z));
	}

	/** The point (x, y, z) of the frame of {@link #rotateInto} turned back into world coordinates. */
	public static PointD3 makePoint(final double x, final double y, final double z, final double fx, final double fy, final double fz,
			final double ux, final double uy, final double uz, final double ox, final double oy, final double oz) {
		final Vec3d f = new Vec3d(fx, fy, fz), u = new Vec3d(ux, uy, uz);
		f.normalize();
		final Vec3d r = cross(f, u);
		r.normalize();
		final Vec3d up = cross(r, f);
		// The inverse of rotateInto: the same orthonormal axes, summed back and shifted by the
		// origin.
		return new PointD3(ox + x * r.x + y * up.x + z * f.x, oy + x * r.y + y * up.y + z * f.y, oz + x * r.z + y * up.z + z * f.z);
	}

	/** p in the view frame with the given up axis and view direction, written into out too. */
	public static PointD3 reorient(final Tuple3d p, final Tuple3d up, final Tuple3d view, final PointD3 out) {
		rotateInto(p.x, p.y, p.z, view.x, view.y, view.z, up.x, up.y, up.z, 0, 0, 0, out);
		return out;
	}

	/**
	 * Whether the polygon is a rectangle: four corners (a closing repeat of the first allowed)
	 * with sides longer than the tolerance, diagonals that halve each other and are equally long,
	 * all within the tolerance.
	 */
	public static boolean isRectangle(final java.util.List<PointF3> corners, final double tolerance) {
		int n = corners == null ? 0 : corners.size();
		// A closing repeat of the first corner is dropped; five distinct corners fail below.
		if (n == 5 && distance(corners.get(0), corners.get(4)) <= tolerance) {
			n = 4;
		}
		if (n != 4) {
			return false;
		}
		final PointF3 a = corners.get(0), b = corners.get(1), c = corners.get(2), d = corners.get(3);
		for (int i = 0; i < 4; i++) {
			// Corners run in order around the polygon; a side shorter than the tolerance means a
			// repeated corner.
			if (distance(corners.get(i), corners.get((i + 1) % 4)) <= tolerance) {
				return false;
			}
		}
		// Diagonals halving each other make a parallelogram, and equal diagonals make it a
		// rectangle.
		return distance(midpoint(a, c), midpoint(b, d)) <= tolerance && Math.abs(distance(a, c) - distance(b, d)) <= tolerance;
	}

	/**
	 * Writes into out the point moved straight onto the plane through base with the given
	 * normal.
	 */
	public static void mergePoints(final Tuple3d point, final Tuple3d base, final Tuple3d normal, final PointD3 out) {
		out.set(projectOntoPlane(base, point, normal, false));
	}

	/**
	 * The axis (U, V, W for x, y, z) whose direction the key of an axis editor sets, null for a key
	 * of no single axis.
	 */
	public static Direction directionOf(final Key key) {
		final AxisKey axis = key == null ? null : key.as(AxisKey.class);
		// Axis keys are checked before coordinate system keys.
		if (axis == AxisKey.AXISX)
			return Direction.U;
		if (axis == AxisKey.AXISY)
			return Direction.V;
		if (axis == AxisKey.AXISZ)
			return Direction.W;
		final CoordinateSystemKey cs = key == null ? null : key.as(CoordinateSystemKey.class);
		// Relies on coordinate system keys being declared in the same order as the directions.
		return cs == null ? null : Direction.fromOrdinal(cs.ordinal());
	}

	/** The point of the segment a-b (on the screen) nearest p. */
	public static Coordinate2 closestPointOnSegment(final PointD2 p, final PointD2 a, final PointD2 b) {
		final double dx = b.x - a.x, dy = b.y - a.y, len2 = dx * dx + dy * dy;
		// t is clamped to [0, 1] so the result stays between a and b; a segment of zero length
		// gives a.
		final double t = len2 < EPSILON ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2));
		return new Coordinate2(a.x + t * dx, a.y + t * dy);
	}

	/** The unit vector from (x1, y1, z1) to (x2, y2, z2). */
	public static Vec3d directionCoords(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
		return direction(x1, y1, z1, x2, y2, z2);
	}

	/**
	 * The point of the line (p2, d2) nearest the line (p1, d1): p2 itself for parallel lines. With
	 * {@code rayOnly}, null when that point lies behind p1 along d1.
	 */
	public static PointD3 closestPointBetweenLines(final Tuple3d p1, final Tuple3d d1, final Tuple3d p2, final Tuple3d d2, final boolean rayOnly) {
		final double t = nearestParameter(p2, d2, p1, d1);
		final PointD3 r = Double.isNaN(t) ? new PointD3(p2.x, p2.y, p2.z) : offset(p2, d2, t);
		// The ray test uses the point's offset from p1 along d1, not t, since t belongs to the
		// other line.
		return rayOnly && dot(r.x - p1.x, r.y - p1.y, r.z - p1.z, d1.x, d1.y, d1.z) < 0 ? null : r;
	}

	/**
	 * Moves p along the direction onto the plane through planePoint with the given normal; null when
	 * the direction runs parallel to the plane.
	 */
	public static PointD3 projectOntoPlane(final Tuple3d planePoint, final Tuple3d normal, final Tuple3f p, final Tuple3d direction) {
		final double d = dot(direction, normal);
		if (Math.abs(d) < EPSILON) {
			return null;
		}
		// t counts lengths of direction, so direction need not be unit; the point lands on the
		// plane along it, not square to it.
		final double t = dot(planePoint.x - p.x, planePoint.y - p.y, planePoint.z - p.z, normal.x, normal.y, normal.z) / d;
		return new PointD3(p.x + t * direction.x, p.y + t * direction.y, p.z + t * direction.z);
	}
}
