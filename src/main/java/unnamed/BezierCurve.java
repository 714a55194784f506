package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

/**
 * A tube along a cubic Bezier curve: two end points, the two inner control points (by default a
 * third of the way from each end, a straight tube), a diameter and the radii at the two ends. The
 * {@code world} flags give values in the project's frame (through the object's transform) instead
 * of the object's own.
 */
public class BezierCurve extends Element4 {

	/**
	 * The default axis runs one unit along z from the origin.
	 */
	private final PointD3[] ends = { new PointD3(), new PointD3(0, 0, 1) };
	/**
	 * Filled by updateControlPoints in every constructor.
	 */
	private final PointD3[] controls = new PointD3[2];
	private double diameter, topRadius, bottomRadius;
	private boolean active = true;

	public BezierCurve() {
		updateControlPoints();
	}

	public BezierCurve(AppContext3 context, Settings settings) {
		super(context, settings);
		updateControlPoints();
	}

	// ---- shape ----

	/** Puts the axis from a to b with the given radius at both ends (as every caller passes it); the diameter is twice it. */
	public void setAxis(PointD3 a, PointD3 b, double radius) {
		ends[0] = new PointD3(a);
		ends[1] = new PointD3(b);
		this.diameter = 2.0 * radius;
		topRadius = bottomRadius = radius;
		updateControlPoints();
	}

	/** Puts the axis from a to b with the given radius at both ends. */
	public void setEndpoints(PointD3 a, PointD3 b, double radius) {
		setAxis(a, b, radius);
	}

	public PointD3 getEndPoint(int index, boolean world) {
		return map(ends[index], world);
	}

	public PointF3 getPoint(int index, boolean world) {
		return new PointF3(getEndPoint(index, world));
	}

	public void setEndPoint(int index, PointD3 p) {
		ends[index] = new PointD3(p);
		updateControlPoints();
	}

	/** Puts the inner control points a third of the way from each end. */
	public void updateControlPoints() {
		for (int i = 0; i < 2; i++) {
			PointD3 c = new PointD3(ends[0]);
			// At 1/3 and 2/3: ends (0,0,0) and (0,0,3) give controls (0,0,1) and (0,0,2), a
			// straight curve.
			c.interpolate(ends[1], (i + 1) / 3.0);
			controls[i] = c;
		}
	}

	public PointF3 getControlPoint(int index, boolean world) {
		return new PointF3(map(controls[index], world));
	}

	/** The point the curve's points are shown relative to: none of its own, the project's origin. */
	public Object getReference() {
		return getProject();
	}

	/** The point of the curve at t in [0, 1]. */
	private PointD3 pointAt(double t) {
		// Cubic Bernstein weights, summing to 1; at t = 0.5 they are 1/8, 3/8, 3/8, 1/8.
		double s = 1 - t, a = s * s * s, b = 3 * s * s * t, c = 3 * s * t * t, d = t * t * t;
		return new PointD3(a * ends[0].x + b * controls[0].x + c * controls[1].x + d * ends[1].x,
				a * ends[0].y + b * controls[0].y + c * controls[1].y + d * ends[1].y,
				a * ends[0].z + b * controls[0].z + c * controls[1].z + d * ends[1].z);
	}

	public PointF3 getCenterPoint(boolean world) {
		return new PointF3(map(pointAt(0.5), world));
	}

	/**
	 * The normal of the plane the curve lies in; for a straight curve, the up direction made
	 * square to it (the x axis for an upright one).
	 */
	public Vec3d getNormal(boolean world) {
		Vec3d d = getDirection(world), n = new Vec3d(), a = new Vec3d(), b = new Vec3d();
		a.sub(map(controls[0], world), map(ends[0], world));
		b.sub(map(ends[1], world), map(controls[1], world));
		n.cross(a, b);
		// Parallel end tangents leave no plane. A helper axis away from the direction then loses
		// its part along it; for d = (1,0,0) the helper z gives n = (0,0,1).
		if (n.lengthSquared() < 1e-18) {
			n.set(Math.abs(d.z) > 0.999 ? new Vec3d(1, 0, 0) : new Vec3d(0, 0, 1));
			Vec3d along = new Vec3d(d);
			along.scale(n.dot(d));
			n.sub(along);
		}
		n.normalize();
		return n;
	}

	/** The unit direction from the first end to the second. */
	public Vec3d getDirection(boolean world) {
		Vec3d v = new Vec3d();
		v.sub(map(ends[1], world), map(ends[0], world));
		// A zero-length axis gives the zero vector instead of NaN components.
		if (v.lengthSquared() > 0)
			v.normalize();
		return v;
	}

	/** The length of the axis. */
	public double getLength(boolean world) {
		return map(ends[0], world).distance(map(ends[1], world));
	}

	public float getDiameter(boolean world) {
		return (float) diameter;
	}

	public double getTopRadius() {
		return topRadius;
	}

	public double getBottomRadius() {
		return bottomRadius;
	}

	/**
	 * The centre of the circle through both ends and the curve's middle: the centre of the arc the
	 * curve follows, the middle of the axis for a straight curve.
	 */
	public Vec3d getCenter(boolean world) {
		PointD3 a = map(ends[0], world), b = map(pointAt(0.5), world), c = map(ends[1], world);
		Vec3d ab = new Vec3d(), ac = new Vec3d(), n = new Vec3d();
		ab.sub(b, a);
		ac.sub(c, a);
		n.cross(ab, ac);
		// Collinear points have no circumcircle, so the middle of the axis stands in for the
		// centre.
		double d = 2 * n.lengthSquared();
		if (d < 1e-18)
			return new Vec3d((a.x + c.x) / 2, (a.y + c.y) / 2, (a.z + c.z) / 2);
		Vec3d t1 = new Vec3d(), t2 = new Vec3d();
		// Circumcentre a + (|ac|²·(n×ab) + |ab|²·(ac×n)) / (2|n|²).
		t1.cross(n, ab);
		t1.scale(ac.lengthSquared());
		t2.cross(ac, n);
		t2.scale(ab.lengthSquared());
		t1.add(t2);
		t1.scale(1 / d);
		t1.add(a);
		return t1;
	}

	/** The angle the curve turns through around its centre, 0 for a straight curve. */
	public double getSweep(boolean world) {
		Vec3d c = getCenter(world), a = new Vec3d(), b = new Vec3d(), n = new Vec3d();
		a.sub(map(pointAt(0.5), world), map(ends[0], world));
		b.sub(map(ends[1], world), map(ends[0], world));
		n.cross(a, b);
		// The same collinearity test as getCenter, so a straight curve has sweep 0 there as well.
		if (2 * n.lengthSquared() < 1e-18)
			return 0;
		a.sub(map(ends[0], world), c);
		b.sub(map(ends[1], world), c);
		return a.lengthSquared() == 0 || b.lengthSquared() == 0 ? 0 : a.angle(b);
	}

	/**
	 * Sets the axis and radius from a cylinder fit {x0, y0, tilt about u, tilt about v, radius, then the ends of the
	 * axis these are measured from (see {@link LeastSquaresFit#initialParameters})}; the ends a and b are put on it.
	 */
	public void applyFit(double[] params, PointD3 a, PointD3 b) {
		ExportProfile frame = new ExportProfile();
		// Parameters 5 to 7 and 8 to 10 are the ends of the axis the fit is measured from; they
		// set up its frame.
		PointD3 from = new PointD3(params[5], params[6], params[7]);
		frame.setOrigin(from);
		frame.setDirection(Geometry2.direction(from, new PointD3(params[8], params[9], params[10])), true);
		// The fitted axis passes through (x0, y0) in the plane of that frame's origin.
		PointD3 origin = frame.toWorld(params[0], params[1], 0.0);
		Vec3d axis = frame.toWorldVector(Math.sin(params[3]), -Math.sin(params[2]), 1.0);
		axis.normalize();
		PointD3 p0 = Geometry2.projectToLine(a, origin, axis, false), p1 = Geometry2.projectToLine(b, origin, axis, false);
		// The fit may give a negative radius; only its size is kept.
		setAxis(p0, p1, Math.abs(params[4]));
	}

	/** Distance of the point to the tube's surface: negative inside. */
	public double surfaceDistance(PointD3 p) {
		// The distance to the infinite axis line, not clipped at the ends, minus the radius.
		return Geometry2.projectToLine(p, ends[0], getDirection(false), false).distance(p) - diameter / 2.0;
	}

	/** Distance from the point outside the tube (its axis between the ends, its radius), 0 inside: the tube as a region. */
	@Override
	public double distance(double x, double y, double z) {
		PointD3 p = new PointD3(x, y, z);
		// t is how far the point lies along the axis from the first end. A point 3 past the second
		// end, within the radius, is at distance hypot(3, 0) = 3.
		double t = Geometry2.dot(Geometry2.vectorBetween(ends[0], p), getDirection(false));
		return Math.hypot(Math.max(0, Math.max(-t, t - getLength(false))), Math.max(0, surfaceDistance(p)));
	}

	/**
	 * Where the ray (in the parent's coordinates) first meets the tube's side, its axis between the ends and its
	 * radius, with the normal there, in the curve's colour; null for a miss.
	 */
	@Override
	public Point2 intersect(PointD3 origin, Vec3d direction) {
		PointD3 a = getEndPoint(0, true);
		Vec3d u = getDirection(true), w = new Vec3d(), across = new Vec3d(), wAcross = new Vec3d();
		w.sub(origin, a);
		// The ray and its offset from the first end lose their parts along the axis, giving
		// |wAcross + t·across|² = r², with qb as half the usual middle coefficient.
		across.scaleAdd(-direction.dot(u), u, direction);
		wAcross.scaleAdd(-w.dot(u), u, w);
		double r = diameter / 2.0, qa = across.dot(across), qb = across.dot(wAcross), disc = qb * qb - qa * (wAcross.dot(wAcross) - r * r);
		// qa is 0 for a ray parallel to the axis, which never meets the side.
		if (qa == 0 || disc < 0)
			return null;
		// The nearer root is tried first. Hits behind the origin or beyond either end are skipped,
		// so the caps are never hit.
		for (double t : new double[] { (-qb - Math.sqrt(disc)) / qa, (-qb + Math.sqrt(disc)) / qa }) {
			double along = w.dot(u) + t * direction.dot(u);
			if (t > 0 && along >= 0 && along <= getLength(true)) {
				LineCursor hit = new LineCursor();
				hit.addPointColored((float) (origin.x + t * direction.x), (float) (origin.y + t * direction.y),
						(float) (origin.z + t * direction.z), getColor() != null ? getColor().getRGB() : 0);
				// The radial offset at the hit has length r, so dividing by r gives a unit normal.
				hit.setNormal(new PointF3((float) ((wAcross.x + t * across.x) / r), (float) ((wAcross.y + t * across.y) / r),
						(float) ((wAcross.z + t * across.z) / r)));
				return hit;
			}
		}
		return null;
	}

	/** A copy of the tube grown by the margin all round, for keeping other objects away from it. */
	public Node4 offset(double margin) {
		BezierCurve c = new BezierCurve(getAppContext(), getOwnSettings());
		Vec3d d = getDirection(false);
		// The ends move out along the axis by the margin as well, so the tube grows at its ends
		// too.
		c.setAxis(Geometry2.offset(ends[0], d, -margin), Geometry2.offset(ends[1], d, margin), diameter / 2.0 + margin);
		return c;
	}

	@Override
	public BoundingBox2 getBoundingBox() {
		BoundingBox2 b = new BoundingBox2();
		b.include(ends[0]);
		b.include(ends[1]);
		// The box of the end points grown by the radius covers the whole straight tube.
		b.inflate(diameter / 2.0);
		return b;
	}

	/** Makes the diameter positive and orders the ends so the axis points up (or along +x, +y when level). */
	public void normalize() {
		diameter = Math.abs(diameter);
		Vec3d d = getDirection(false);
		// Ties go to y, then x: a level axis along -x is turned round.
		if (d.z < 0 || d.z == 0 && (d.y < 0 || d.y == 0 && d.x < 0)) {
			PointD3 t = ends[0];
			ends[0] = ends[1];
			ends[1] = t;
			// The radii swap with the ends, so each stays at the end it belonged to.
			double r = topRadius;
			topRadius = bottomRadius;
			bottomRadius = r;
			updateControlPoints();
		}
	}

	public void rebuild() {
		updateControlPoints();
		refreshGeometry();
	}

	public void initialize() {
		normalize();
		rebuild();
	}

	public void markDirty() {
		setModified(new Date());
		invalidate();
	}

	public void notifyChange(ChangeKind kind, boolean notify) {
		fireChangeWithData(kind, notify, this);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public boolean isActive() {
		return active && super.isActive();
	}

	public boolean getDeriveRailsFaces() {
		return hasAttribute("deriveRailsFaces");
	}

	public boolean getDeriveRailsEdges() {
		return hasAttribute("deriveRailsEdges");
	}

	public boolean getDeriveSideEdges() {
		return hasAttribute("deriveSideEdges");
	}

	/**
	 * Pulls each end in along the axis to the first point the enabled tools accept, in 2^lod steps
	 * per axis. Returns the cylinder fit around the new axis, or null when an end finds no accepted point
	 * (the curve then stays as it was).
	 */
	public SolverBase fitToSurfaces(List<AbstractIndex> indexes, List<AbstractTool> tools, boolean justHandles,
			int maxAxisFaceNum, Map<OctreeNode2, OctreeNode2> stateCache, int lod) {
		if (tools == null || tools.isEmpty())
			return axisFit();
		// lod is held to 1..12, giving 2 to 4096 steps; lod 3 gives 8 steps and 9 sample points.
		int steps = 1 << Math.max(1, Math.min(lod, 12));
		double length = getLength(false);
		Vec3d d = getDirection(false);
		PointD3[] fitted = new PointD3[2];
		for (int end = 0; end < 2; end++) {
			// The first end walks forward from the start, the second back from the end; each stops
			// at its first accepted point.
			for (int i = 0; i <= steps && fitted[end] == null; i++) {
				double t = end == 0 ? i * length / steps : length - i * length / steps;
				PointD3 p = Geometry2.offset(ends[0], d, t);
				for (AbstractTool tool : tools)
					if (tool.isEnabled() && tool.matchesPoint(p.x, p.y, p.z, tool.getView()))
						fitted[end] = p;
			}
		}
		// Both ends must be found and be apart; otherwise the axis stays as it was.
		if (fitted[0] != null && fitted[1] != null && fitted[0].distance(fitted[1]) > 0) {
			ends[0] = fitted[0];
			ends[1] = fitted[1];
			rebuild();
			return axisFit();
		}
		return null;
	}

	/** A cylinder fit started on this curve's axis and radius. */
	private SolverBase axisFit() {
		LeastSquaresFit fit = new LeastSquaresFit();
		fit.setParameters(LeastSquaresFit.initialParameters(ends[0], ends[1], 0.5 * diameter));
		return fit;
	}

	/** The pairs of curves whose ends lie within maxDistance of each other's, either way round. */
	public static List<BezierCurve[]> findDuplicates(List<BezierCurve> curves, double maxDistance) {
		List<BezierCurve[]> result = new ArrayList<>();
		for (int i = 0; i < curves.size(); i++)
			for (int j = i + 1; j < curves.size(); j++) {
				BezierCurve a = curves.get(i), b = curves.get(j);
				// Each pair is checked once, with i < j, so n curves take n(n-1)/2 tests.
				boolean same = a.ends[0].distance(b.ends[0]) <= maxDistance && a.ends[1].distance(b.ends[1]) <= maxDistance;
				boolean reversed = a.ends[0].distance(b.ends[1]) <= maxDistance && a.ends[1].distance(b.ends[0]) <= maxDistance;
				if (same || reversed)
					result.add(new BezierCurve[] { a, b });
			}
		return result;
	}

	private PointD3 map(PointD3 p, boolean world) {
		// A copy, so the transform never changes the stored point; with no transform the own
		// coordinates come back.
		PointD3 r = new PointD3(p);
		if (world && getTransform() != null)
			getTransform().transform(r);
		return r;
	}

	private final boolean[] caps = { true, true };

	/** Whether the tube is closed at its start and at its end; a missing entry counts as closed. */
	public void setCaps(boolean[] closed) {
		// Null closes both ends; {false} leaves the start open and closes the end.
		for (int i = 0; i < caps.length; i++)
			caps[i] = closed == null || i >= closed.length || closed[i];
	}
}
