/*
 * Generates evenly spaced points on unit circles and circles lying on arbitrary 3D planes, finds
 * the circumcenter of three points, measures signed distances to a circle, builds a flat circular
 * mesh, and projects a point onto a plane along a direction. The 3D routines share one pattern:
 * they set up a local frame whose origin is a given point and whose axis is a plane normal, work
 * in its xy plane, then map the results back to world coordinates. The unit circle list and the
 * rotation array are both filled once, when the class loads.
 */
package unnamed;

import app.math.Direction3;
import app.math.PointD2;
import app.math.PointF2;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec2f;
import app.math.Vec3d;
import app.math.Vec3f;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Utility methods for circle geometry.
 */
public class Geometry4 {

	/**
	 * Absolute threshold on the determinant in solveCircumcenter, so tiny triangles are rejected
	 * too: edges of about 1e-3 give a determinant of about 1e-6.
	 */
	private static final double EPSILON = 1e-6;
	private static final int MAX_ITERATIONS = 500;
	private static final int MAX_STEPS = 10000;
	public static final int CIRCLE_SEGMENTS = 24;

	/**
	 * 24-point unit circle.
	 */
	public static final List<PointF2> UNIT_CIRCLE = new ArrayList<>();

	static {
		final double pi2 = Math.PI * 2;
		// Angles step by 15 degrees, starting at (1, 0).
		final int segments = CIRCLE_SEGMENTS;
		// Holds the same values that circlePoints(CIRCLE_SEGMENTS) returns.
		for (int i = 0; i < segments; i++) {
			double theta = pi2 * i / segments;
			UNIT_CIRCLE.add(new PointF2((float) Math.cos(theta), (float) Math.sin(theta)));
		}
	}

	/**
	 * Returns n points counterclockwise from (1, 0), so n = 4 gives about (1,0), (0,1), (-1,0),
	 * (0,-1). An n of zero or less returns an empty list.
	 */
	public static List<PointF2> circlePoints(int n) {
		List<PointF2> pts = new ArrayList<>();
		final double pi2 = Math.PI * 2;
		for (int i = 0; i < n; i++) {
			double theta = pi2 * i / (double) n;
			pts.add(new PointF2((float) Math.cos(theta), (float) Math.sin(theta)));
		}
		return pts;
	}

	/**
	 * Unit vectors at 24 evenly spaced angles.
	 */
	public static final Vec2f[] ROTATIONS = rotations(24);

	/**
	 * Uses the same angles as circlePoints but returns an array. A negative n throws
	 * NegativeArraySizeException when the array is allocated.
	 */
	public static Vec2f[] rotations(int n) {
		Vec2f[] rots = new Vec2f[n];
		for (int i = 0; i < n; i++) {
			double theta = 2 * Math.PI * i / n;
			rots[i] = new Vec2f((float) Math.cos(theta), (float) Math.sin(theta));
		}
		return rots;
	}

	/**
	 * Flattens the three points into a frame with its origin at a and its axis along the
	 * triangle's normal. It solves the circumcenter in 2D from the local x and y, dropping local
	 * z, then maps the result back at local z = 0.
	 */
	public static PointD3 circumcenter(PointF3 a, PointF3 b, PointF3 c) {
		Vec3d plane = PlaneMath.planeNormal(a, b, c);
		ExportProfile sheet = new ExportProfile();
		sheet.setOrigin((Tuple3f) a);
		sheet.setAxis((Direction3) plane, false);
		PointF3 aFlat = sheet.toLocal(a);
		PointF3 bFlat = sheet.toLocal(b);
		PointF3 cFlat = sheet.toLocal(c);
		PointD2 center2 = circumcenter2d( //
				new PointD2(aFlat.x, aFlat.y), //
				new PointD2(bFlat.x, bFlat.y), //
				new PointD2(cFlat.x, cFlat.y) //
		);
		// Null when the points are nearly collinear in the local frame.
		if (center2 == null) {
			return null;
		}
		return sheet.toWorld(center2.x, center2.y, 0);
	}

	public static PointD2 circumcenter2d(PointD2 a, PointD2 b, PointD2 c) {
		double[] center = new double[3];
		if (!solveCircumcenter(a.x, a.y, b.x, b.y, c.x, c.y, center)) {
			return null;
		}
		return new PointD2(center[0], center[1]);
	}

	/**
	 * Writes only center[0] and center[1]. Example: a=(0,0), b=(2,0), c=(0,2) give d=-4,
	 * center[0]=-8/-8=1 and center[1]=-8/-8=1, so the center is (1,1).
	 */
	private static boolean solveCircumcenter(
			double ax, double ay,
			double bx, double by,
			double cx, double cy,
			double[] center) {
		double dx1 = bx - ax, dy1 = by - ay;
		double dx2 = cx - bx, dy2 = cy - by;
		double dx3 = ax - cx, dy3 = ay - cy;

		double l1 = ax * ax + ay * ay;
		double l2 = bx * bx + by * by;
		double l3 = cx * cx + cy * cy;

		// The cross product of two edges, which is zero when the points are collinear, where no
		// unique circle exists.
		double d = dx2 * dy1 - dx1 * dy2;

		if (Math.abs(d) < EPSILON) {
			return false;
		}

		center[0] = (l1 * dy2 + l2 * dy3 + l3 * dy1) / (2 * d);
		center[1] = -(l1 * dx2 + l2 * dx3 + l3 * dx1) / (2 * d);

		return true;
	}

	/**
	 * Points start on the frame's local x axis and advance by 2π/steps. A steps value of zero or
	 * less gives an empty list.
	 */
	public static List<PointD3> circleOnPlane(PointD3 center, Vec3d normal, double radius, int steps) {
		final double pi2 = Math.PI * 2;
		List<PointD3> pts = new ArrayList<>();

		ExportProfile sheet = new ExportProfile();
		sheet.setOrigin((Tuple3d) center);
		sheet.setAxis((Direction3) normal, true);
		for (int i = 0; i < steps; i++) {
			double rad = pi2 * i / (double) steps;
			pts.add(sheet.toWorld(radius * Math.cos(rad), radius * Math.sin(rad), 0));
		}

		return pts;
	}

	public static List<PointF3> sampleCircle(PointF3 center, Vec3f normal, double radius, int steps) {
		final double pi2 = Math.PI * 2;
		int segments = steps;
		List<PointF3> pts = new ArrayList<>();

		ExportProfile sheet = new ExportProfile();
		sheet.setOrigin((Tuple3f) center);
		sheet.setAxis(normal, true);
		for (int i = 0; i < segments; i++) {
			double theta = pi2 * i / segments;
			// Each world coordinate comes from a separate call with the same local input, then
			// narrows to float.
			double x = sheet.toWorldX(radius * Math.cos(theta), radius * Math.sin(theta), 0);
			double y = sheet.toWorldY(radius * Math.cos(theta), radius * Math.sin(theta), 0);
			double z = sheet.toWorldZ(radius * Math.cos(theta), radius * Math.sin(theta), 0);
			pts.add(new PointF3((float) x, (float) y, (float) z));
		}

		return pts;
	}

	/**
	 * Negative inside the circle and -radius at the center. Example: (3,4) against radius 2 about
	 * the origin gives 5-2=3.
	 */
	public static double distanceToCircle(double x, double y, double cx, double cy, double radius) {
		double dx = x - cx;
		double dy = y - cy;
		return Math.sqrt(dx * dx + dy * dy) - radius;
	}

	//
	// Geometry
	//

	@Deprecated
	public static Bundle buildCircleShape(float r, int s) {
		//
		// Vertices
		//
		List<PointF2> circle = Geometry4.circlePoints(s);
		// Builds an s-gon of radius r in the z=0 plane with one shared +z normal. A single face
		// lists the vertices in order, each with texture index 0.
		List<PointF3> vertices = new ArrayList<>();
		for (PointF2 p : circle) {
			vertices.add(new PointF3(r * p.x, r * p.y, 0));
		}

		//
		// Normals
		//
		Vec3f[] normal = new Vec3f[1];
		normal[0] = new Vec3f(0, 0, 1);

		//
		// Vertices
		//
		PointD3[] ps = new PointD3[s];
		for (int i = 0; i < s; i++) {
			ps[i] = new PointD3((Tuple3f) vertices.get(i));
		}

		//
		// Result
		//
		Bundle m = new Bundle(null);
		m.vertices = ps;
		m.normals = normal;
		m.meshes = new ArrayList<>();

		//
		// Mesh
		//
		Mesh i = new Mesh("");
		m.meshes.add(i);
		FaceIndices fi = new FaceIndices();
		i.addItem(fi);
		for (int pos = 0; pos < s; pos++) {
			fi.addVertexIndex(pos);
			fi.addTextureIndex(0);
		}

		m.finish();

		return m;
	}

	/**
	 * Project point onto plane along a direction.
	 * 
	 * @param origin            origin of plane
	 * @param axis              normal of plane
	 * @param p                 point to project
	 * @param distance          maximum distance between p and its projection
	 * @param projectionColumns projection direction
	 * @return projected line or null
	 */
	public static VertexSink projectPoint(PointD3 origin, Vec3d axis, PointD3 p, double distance, Vec3f projectionColumns) {
		// Null when the line from p along projectionColumns does not meet the plane.
		PointD3 q = Geometry2.intersectPlane(p, projectionColumns, origin, axis);
		if (q == null) {
			return null;
		}

		// Hits that fall behind p along the projection direction are rejected.
		if (Geometry2.dot(q.x - p.x, q.y - p.y, q.z - p.z, projectionColumns.x, projectionColumns.y, projectionColumns.z) < 0) {
			return null;
		}

		// Hits farther from p than distance are dropped.
		if (Geometry2.distance(q, p) > distance) {
			return null;
		}

		// The result holds one point with color 0 and is marked with pseudo quality.
		VertexSink es = new LineCursor();
		es.addPointColored((float) q.x, (float) q.y, (float) q.z, 0);
		es.setQuality(app.image.PointQuality.PSEUDO);
		return es;
	}

	/** Signed distance in the plane from (u, v) to the circle of the radius about (cu, cv): negative inside. */
	public static double circleDistance(double u, double v, double cu, double cv, double radius) {
		// Math.hypot avoids overflow in the intermediate squares, unlike the plain sqrt form in
		// distanceToCircle.
		return Math.hypot(u - cu, v - cv) - radius;
	}
}
