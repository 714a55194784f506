package unnamed;

import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import app.math.Matrix4Store;
import app.math.Point3Api;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Vec3f;

/**
 * An axis-aligned box that grows as points are included. It starts empty (min above max). When
 * made with a frame, points are included in that frame's local coordinates, so the box is
 * aligned with the frame's axes.
 */
public class BoundingBox2 {

	/**
	 * Infinite bounds mark the box as empty. The first include sets both corners to that point,
	 * since the min of infinity and x is x.
	 */
	private final PointD3 min = new PointD3(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
	private final PointD3 max = new PointD3(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
	/**
	 * Null means points are kept in world coordinates.
	 */
	private final ExportProfile frame;

	public BoundingBox2() {
		this((ExportProfile) null);
	}

	public BoundingBox2(final ExportProfile frame) {
		this.frame = frame;
	}

	/** The box around the points. */
	public static BoundingBox2 of(final List<PointF3> points) {
		final BoundingBox2 box = new BoundingBox2();
		if (points != null)
			box.add(points);
		return box;
	}

	/** The box, in the frame's coordinates, of the width x height rectangle centred on the plane's origin. */
	public static BoundingBox2 of(final ExportProfile plane, final ExportProfile frame, final double width,
			final double height) {
		final BoundingBox2 box = new BoundingBox2(frame);
		// Starting at minus half the width and height centres the rectangle. Width 4 and height 2
		// span x from -2 to 2 and y from -1 to 1.
		if (plane != null)
			box.add(plane.corners(-0.5 * width, -0.5 * height, 0.0, width, height));
		return box;
	}

	public BoundingBox2(final BoundingBox2 other) {
		// The frame object is shared; the corners are copied by value.
		this(other.frame);
		copyFrom(other);
	}

	public BoundingBox2 copy() {
		return new BoundingBox2(this);
	}

	/** True for a box that holds at least one point. */
	public static boolean isValid(final BoundingBox2 box) {
		return box != null && box.hasPoints();
	}

	public static boolean isEmpty(final BoundingBox2 box) {
		return !isValid(box);
	}

	public static boolean isNonEmpty(final BoundingBox2 box) {
		return isValid(box);
	}

	public boolean hasPoints() {
		// A NaN coordinate makes min and max NaN from then on. These comparisons then fail, and
		// the box reads as empty until cleared.
		return min.x <= max.x && min.y <= max.y && min.z <= max.z;
	}

	public void copyFrom(final BoundingBox2 other) {
		min.set(other.min);
		max.set(other.max);
	}

	/** Empties the box and includes the given points. */
	public void setItems(final List<? extends Point2> points) {
		clear();
		addPoints(points);
	}

	/** Empties the box. */
	public void clear() {
		min.set(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
		max.set(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
	}

	/** Includes a world point, taken into the frame's local coordinates when there is a frame. */
	public void include(final double x, final double y, final double z) {
		if (frame != null) {
			includeLocal(frame.toLocal(new PointD3(x, y, z)));
		} else {
			includeLocal(new PointD3(x, y, z));
		}
	}

	private void includeLocal(final Tuple3d p) {
		min.set(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
		max.set(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
	}

	public void include(final Point2 p) {
		include(p.getX(), p.getY(), p.getZ());
	}

	public void include(final Point3Api p) {
		include(p.toPoint());
	}

	public void include(final Tuple3d p) {
		include(p.x, p.y, p.z);
	}

	public void include(final Tuple3f p) {
		include(p.x, p.y, p.z);
	}

	public void include(final PointD3 p) {
		include(p.x, p.y, p.z);
	}

	public void include(final PointF3 p) {
		include(p.x, p.y, p.z);
	}

	public void extend(final double x, final double y, final double z) {
		include(x, y, z);
	}

	/** Grows this box to hold the other box too (both in the same coordinates). */
	public void extend(final BoundingBox2 other) {
		if (isValid(other)) {
			// The other box's corners go in unconverted and its frame is ignored, so both boxes
			// must use the same coordinates.
			includeLocal(other.min);
			includeLocal(other.max);
		}
	}

	public void extend(final Tuple3d[] points) {
		for (final Tuple3d p : points) {
			include(p);
		}
	}

	public void add(final Point3Api p) {
		include(p);
	}

	public void add(final List<PointF3> points) {
		for (final PointF3 p : points) {
			include(p);
		}
	}

	/**
	 * Includes every element that is a position: a cloud point, a 3D point of either precision
	 * or an {x, y, z} array. Other elements are skipped.
	 */
	public void addPoints(final List<?> points) {
		for (final Object o : points) {
			if (o instanceof Point2) {
				// Arrays shorter than 3 and other types fall through every branch and are ignored.
				include((Point2) o);
			} else if (o instanceof Tuple3d) {
				include((Tuple3d) o);
			} else if (o instanceof Tuple3f) {
				include((Tuple3f) o);
			} else if (o instanceof double[] && ((double[]) o).length >= 3) {
				final double[] a = (double[]) o;
				include(a[0], a[1], a[2]);
			} else if (o instanceof float[] && ((float[]) o).length >= 3) {
				final float[] a = (float[]) o;
				include(a[0], a[1], a[2]);
			}
		}
	}

	public void addAll(final List<?> points) {
		addPoints(points);
	}

	public void extend(final List<?> points) {
		addPoints(points);
	}

	/**
	 * Includes the positions among the items whose weight is not zero; all of them when there are
	 * no weights.
	 */
	public void fit(final List<?> items, final short[] weights) {
		for (int i = 0; i < items.size(); i++) {
			// Items past the end of a shorter weights array are skipped: three items with weights
			// {1, 0} include only the first.
			if (weights == null || (i < weights.length && weights[i] != 0)) {
				// A one-item sublist reuses the type handling in addPoints.
				addPoints(items.subList(i, i + 1));
			}
		}
	}

	/** Grows the box by the given margin on every side. */
	public void inflate(final double margin) {
		inflate(margin, margin, margin);
	}

	public void inflate(final double dx, final double dy, final double dz) {
		// An empty box stays empty. A negative margin larger than half a size turns min above max,
		// so the box then reads as empty.
		if (hasPoints()) {
			min.set(min.x - dx, min.y - dy, min.z - dz);
			max.set(max.x + dx, max.y + dy, max.z + dz);
		}
	}

	public void expand(final double margin) {
		inflate(margin);
	}

	/** Grows the box to hold the point. */
	public void expand(final Point3Api p) {
		if (p instanceof PointD3) {
			include((PointD3) p);
		} else {
			// Any point other than PointD3 goes through float getters, so it is included at float
			// precision.
			include(p.getXf(), p.getYf(), p.getZf());
		}
	}

	/** The box around the corners of the given box moved by the transform. */
	public static BoundingBox2 transformed(final BoundingBox2 box, final Matrix4Store transform) {
		return box.transformed(transform);
	}

	public void expandBy(final float margin) {
		inflate(margin);
	}

	/** A copy grown by the given margin on every side. */
	public BoundingBox2 expanded(final float margin) {
		final BoundingBox2 copy = new BoundingBox2(this);
		copy.inflate(margin);
		return copy;
	}

	/** Makes this box a cube around the given centre; use {@link #setHalfSize} for its size. */
	public void setCenter(final PointD3 center) {
		// Each axis keeps its current size, so an empty box collapses to the single point center.
		final double hx = hasPoints() ? getSizeX() / 2 : 0, hy = hasPoints() ? getSizeY() / 2 : 0, hz = hasPoints() ? getSizeZ() / 2 : 0;
		min.set(center.x - hx, center.y - hy, center.z - hz);
		max.set(center.x + hx, center.y + hy, center.z + hz);
	}

	public void setHalfSize(final double half) {
		// An empty box is centred on a new default point. A half of 1 gives edges of 2 on every
		// axis.
		final PointD3 c = hasPoints() ? getCenter() : new PointD3();
		min.set(c.x - half, c.y - half, c.z - half);
		max.set(c.x + half, c.y + half, c.z + half);
	}

	public PointD3 getMin() {
		// A copy, so callers cannot move the box's corners.
		return new PointD3(min);
	}

	public PointD3 getMax() {
		return new PointD3(max);
	}

	public PointD3 getMinCorner() {
		return getMin();
	}

	/** The box is laid out from its min corner. */
	public PointD3 getOrigin() {
		return getMin();
	}

	public float[] getMinF() {
		return new float[] { (float) min.x, (float) min.y, (float) min.z };
	}

	public float[] getMaxF() {
		return new float[] { (float) max.x, (float) max.y, (float) max.z };
	}

	/** Copies the corners out into the given points. */
	public void getBounds(final PointD3 minOut, final PointD3 maxOut) {
		minOut.set(min);
		maxOut.set(max);
	}

	public PointD3 getCenter() {
		// On an empty box this is NaN, because infinity plus minus infinity is NaN.
		return new PointD3((min.x + max.x) / 2, (min.y + max.y) / 2, (min.z + max.z) / 2);
	}

	public double getSizeX() {
		// On an empty box the size is negative infinity.
		return max.x - min.x;
	}

	public double getSizeY() {
		return max.y - min.y;
	}

	public double getSizeZ() {
		return max.z - min.z;
	}

	public double getWidth() {
		return getSizeX();
	}

	public double getHeight() {
		return getSizeY();
	}

	public double getDepth() {
		return getSizeZ();
	}

	public double sizeX() {
		return getSizeX();
	}

	public double sizeY() {
		return getSizeY();
	}

	public double sizeZ() {
		return getSizeZ();
	}

	/** Half the size along x. */
	public double getExtentX() {
		return getSizeX() / 2;
	}

	public double getExtentY() {
		return getSizeY() / 2;
	}

	/** The largest edge: the size of the cube that holds the box. */
	public double getSize() {
		return getMaxExtent();
	}

	/** The edges along x, y and z. */
	public Vec3d getDimensions() {
		return new Vec3d(getSizeX(), getSizeY(), getSizeZ());
	}

	public Vec3f getExtent() {
		// Full edge lengths as floats, not halves as in getExtentX.
		return new Vec3f((float) getSizeX(), (float) getSizeY(), (float) getSizeZ());
	}

	/** How points within this box are stored: by the largest absolute coordinate; NONE for an invalid box. */
	public StorageMode getStorageMode() {
		if (!isValid(this)) {
			return StorageMode.NONE;
		}
		final PointD3 lo = getMin();
		final PointD3 hi = getMax();
		// Min (-5, 0, 0) and max (3, 2, 1) give a reach of 5.
		final double reach = Math.max(Math.max(Math.abs(lo.getX()), Math.abs(hi.getX())),
				Math.max(Math.max(Math.abs(lo.getY()), Math.abs(hi.getY())), Math.max(Math.abs(lo.getZ()), Math.abs(hi.getZ()))));
		return StorageMode.forReach(reach);
	}

	public double getMaxExtent() {
		return Math.max(getSizeX(), Math.max(getSizeY(), getSizeZ()));
	}

	public double getMinSize() {
		return Math.min(getSizeX(), Math.min(getSizeY(), getSizeZ()));
	}

	/** Length of the diagonal from min to max. */
	public double getDiagonal() {
		// Sizes 3, 4 and 0 give a diagonal of 5 and a radius of 2.5.
		return Math.sqrt(getSizeX() * getSizeX() + getSizeY() * getSizeY() + getSizeZ() * getSizeZ());
	}

	public double getSpan() {
		return getDiagonal();
	}

	/** Half the diagonal: the radius of the sphere around the box. */
	public double getRadius() {
		return getDiagonal() / 2;
	}

	/**
	 * Corner i (bit 0 x, bit 1 y, bit 2 z set: the max side). With {@code world}, a corner of a
	 * box in a frame is turned back into world coordinates.
	 */
	public PointD3 getCorner(final int i, final boolean world) {
		// Corner 5 (binary 101) takes max x, min y and max z.
		final double x = (i & 1) == 0 ? min.x : max.x, y = (i & 2) == 0 ? min.y : max.y, z = (i & 4) == 0 ? min.z : max.z;
		// Without a frame, local and world coordinates are the same, so world has no effect.
		return world && frame != null ? frame.toWorld(x, y, z) : new PointD3(x, y, z);
	}

	public PointF3[] getCorners(final boolean world) {
		final PointF3[] corners = new PointF3[8];
		for (int i = 0; i < 8; i++) {
			corners[i] = new PointF3(getCorner(i, world));
		}
		return corners;
	}

	/**
	 * The corners (see {@link #getCorner}); the centre goes into {@code center} when one is given.
	 */
	public List<PointD3> getCorners(final PointD3 center, final boolean world) {
		final List<PointD3> corners = new java.util.ArrayList<>(8);
		for (int i = 0; i < 8; i++) {
			corners.add(getCorner(i, world));
		}
		if (center != null) {
			center.set(getCenter());
		}
		return corners;
	}

	/** The box around the corners of this one moved by the transform (a copy when null). */
	public BoundingBox2 transformed(final Matrix4Store transform) {
		final BoundingBox2 result = new BoundingBox2();
		// The result has no frame, and an empty box stays empty. Each corner is a new point, so
		// transforming it leaves this box unchanged. The result holds the whole moved box but can
		// be larger than it.
		if (hasPoints()) {
			for (int i = 0; i < 8; i++) {
				final PointD3 corner = getCorner(i, false);
				if (transform != null) {
					transform.transform(corner);
				}
				result.includeLocal(corner);
			}
		}
		return result;
	}

	/** Whether the point, moved by the transform when one is given, lies in the box. */
	public boolean intersects(final Tuple3d point, final Matrix4Store transform) {
		final PointD3 p = new PointD3(point.x, point.y, point.z);
		if (transform != null) {
			transform.transform(p);
		}
		// The transform moves the point, not the box. Points on a face count as inside.
		return hasPoints() && p.x >= min.x && p.x <= max.x && p.y >= min.y && p.y <= max.y && p.z >= min.z && p.z <= max.z;
	}

	public boolean intersects(final BoundingBox2 other) {
		// Boxes that only touch on a face count as intersecting.
		return isValid(this) && isValid(other) && min.x <= other.max.x && max.x >= other.min.x && min.y <= other.max.y
				&& max.y >= other.min.y && min.z <= other.max.z && max.z >= other.min.z;
	}

	/** Slab test of the ray from origin along direction; invDirection holds 1 / direction. */
	public boolean intersectsRay(final PointD3 origin, final Vec3d direction, final Vec3d invDirection) {
		if (!hasPoints()) {
			return false;
		}
		// t0 starts at 0, so slab crossings behind the origin are ignored.
		double t0 = 0, t1 = Double.POSITIVE_INFINITY;
		final double[] o = { origin.x, origin.y, origin.z }, inv = { invDirection.x, invDirection.y, invDirection.z };
		final double[] lo = { min.x, min.y, min.z }, hi = { max.x, max.y, max.z };
		for (int a = 0; a < 3; a++) {
			double tNear = (lo[a] - o[a]) * inv[a], tFar = (hi[a] - o[a]) * inv[a];
			if (tNear > tFar) {
				final double t = tNear;
				tNear = tFar;
				tFar = t;
			}
			if (Double.isNaN(tNear) || Double.isNaN(tFar)) {
				// ray parallel to this slab and starting on its plane: inside along this axis
				continue;
			}
			t0 = Math.max(t0, tNear);
			t1 = Math.min(t1, tFar);
			if (t0 > t1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Where the ray from origin along direction first meets the box's surface (its way out when it
	 * starts inside), or null when it misses the box.
	 */
	public Point2 intersect(final PointD3 origin, final Vec3d direction) {
		if (!hasPoints()) {
			return null;
		}
		double t0 = 0, t1 = Double.POSITIVE_INFINITY;
		final double[] o = { origin.x, origin.y, origin.z }, d = { direction.x, direction.y, direction.z };
		final double[] lo = { min.x, min.y, min.z }, hi = { max.x, max.y, max.z };
		for (int a = 0; a < 3; a++) {
			if (d[a] == 0) {
				if (o[a] < lo[a] || o[a] > hi[a]) {
					return null;
				}
				continue;
			}
			final double tA = (lo[a] - o[a]) / d[a], tB = (hi[a] - o[a]) / d[a];
			t0 = Math.max(t0, Math.min(tA, tB));
			t1 = Math.min(t1, Math.max(tA, tB));
			if (t0 > t1) {
				return null;
			}
		}
		// With a positive t0 the origin lies outside and the entry point is returned. Otherwise it
		// lies inside and t1 gives the exit.
		final double t = t0 > 0 ? t0 : t1;
		return new FanPoints(origin.x + t * d[0], origin.y + t * d[1], origin.z + t * d[2]);
	}

	/** The min corner as {x, y, z}, null for an empty box. */
	public double[] getMinArray() {
		// Null rather than infinite values for an empty box.
		return hasPoints() ? new double[] { min.x, min.y, min.z } : null;
	}

	/** The max corner as {x, y, z}, null for an empty box. */
	public double[] getMaxArray() {
		return hasPoints() ? new double[] { max.x, max.y, max.z } : null;
	}

	/** Distance from a point to the box; 0 inside. */
	public double distanceTo(final double x, final double y, final double z) {
		// On each axis this is the gap outside the box, 0 within it. For box 0..1 and point (3,
		// 0.5, 0), dx is 2 and the distance is 2. An empty box gives infinity.
		final double dx = Math.max(0, Math.max(min.x - x, x - max.x));
		final double dy = Math.max(0, Math.max(min.y - y, y - max.y));
		final double dz = Math.max(0, Math.max(min.z - z, z - max.z));
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public double getDistanceTo(final PointD3 p) {
		return distanceTo(p.x, p.y, p.z);
	}

	@Override
	public String toString() {
		return "[" + min + " - " + max + "]";
	}

	/** Whether this box holds anything (see {@link #isValid(BoundingBox2)}). */
	public boolean isValid() {
		return isValid(this);
	}
}
