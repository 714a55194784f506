package unnamed;

import java.util.ArrayList;
import java.util.List;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

/**
 * A box placed by a frame: the frame (its placement) and the box's low and high corners in the
 * frame's coordinates. A box can also be built as a prism, from an outline in the frame's x-y
 * plane raised by a height ({@link #setPoints} then {@link #finish}). Boxes serve as volumes
 * that select or keep away scene content.
 */
public class Bounds2 extends Node4 {

	private ExportProfile placement = new ExportProfile();
	/**
	 * Min 0 and max -1 mark an empty box: isNonEmpty needs max >= min on every axis.
	 */
	private final double[] min = { 0, 0, 0 }, max = { -1, -1, -1 };
	private final List<PointF3> outline = new ArrayList<>();
	private double height;

	public Bounds2() {
	}

	public Bounds2(AppContext3 context, Settings settings) {
		super(context, settings);
	}

	/**
	 * A box from its corners in the placement's frame, with a name and a tolerance, hidden,
	 * selected, flagged, linked or disabled as the flags say.
	 */
	public static Bounds2 create(ExportProfile placement, Settings settings, double minX, double minY, double minZ,
			double maxX, double maxY, double maxZ, String name, float tolerance, boolean hidden, boolean selected,
			boolean flagged, boolean linked, boolean disabled) {
		Bounds2 b = new Bounds2(null, settings);
		b.setBox(placement, minX, minY, minZ, maxX, maxY, maxZ);
		b.setName(name, false);
		if (tolerance > 0)
			b.setTolerance(tolerance, false);
		b.setVisible(!hidden);
		b.setSelected(selected);
		b.setFlagged(flagged);
		b.setLinked(linked);
		b.setDisabled(disabled);
		return b;
	}

	/** A box of the given sizes centred on the placement's origin. */
	public static Bounds2 create(ExportProfile placement, Settings settings, double sizeX, double sizeY, double sizeZ,
			String name, float tolerance, boolean hidden, boolean selected, boolean flagged, boolean linked,
			boolean disabled) {
		return create(placement, settings, -sizeX / 2, -sizeY / 2, -sizeZ / 2, sizeX / 2, sizeY / 2, sizeZ / 2, name,
				tolerance, hidden, selected, flagged, linked, disabled);
	}

	/** A box reaching the given half sizes either way from the profile's origin. */
	public static Bounds2 fromProfile(ExportProfile profile, Settings settings, double halfX, double halfY, double halfZ) {
		Bounds2 b = new Bounds2(null, settings);
		b.setBox(profile, -halfX, -halfY, -halfZ, halfX, halfY, halfZ);
		return b;
	}

	/** The box of an axis-aligned bounding box, null for an invalid one; settings may be of any kind. */
	public static Bounds2 fromBox(BoundingBox2 box, Object settings) {
		if (!BoundingBox2.isValid(box))
			return null;
		Bounds2 b = new Bounds2(null, settings instanceof Settings ? (Settings) settings : null);
		PointD3 lo = box.getMin(), hi = box.getMax();
		b.setBox(ExportProfile.IDENTITY, lo.x, lo.y, lo.z, hi.x, hi.y, hi.z);
		return b;
	}

	public void setBox(ExportProfile placement, double minX, double minY, double minZ, double maxX, double maxY,
			double maxZ) {
		// The box always holds a placement of its own built from the given one. Null stands for
		// the identity.
		this.placement = new ExportProfile(placement != null ? placement : ExportProfile.IDENTITY);
		// Corners may come in either order. Sorting them keeps the box from being inverted, which
		// would read as empty.
		min[0] = Math.min(minX, maxX);
		min[1] = Math.min(minY, maxY);
		min[2] = Math.min(minZ, maxZ);
		max[0] = Math.max(minX, maxX);
		max[1] = Math.max(minY, maxY);
		max[2] = Math.max(minZ, maxZ);
	}

	/** Grows the box to hold the given box (in project coordinates); an empty box becomes one around it. */
	public void include(BoundingBox2 box) {
		if (!BoundingBox2.isValid(box))
			return;
		PointD3 lo = box.getMin(), hi = box.getMax();
		for (int corner = 0; corner < 8; corner++) {
			// Bits 0, 1 and 2 of the index pick high or low x, y and z. For example, corner 5
			// (binary 101) takes hi.x, lo.y, hi.z. Each corner is taken into the placement's
			// frame, so a box turned against the placement grows past its own volume.
			PointD3 p = placement.projectPoint((corner & 1) != 0 ? hi.x : lo.x, (corner & 2) != 0 ? hi.y : lo.y,
					(corner & 4) != 0 ? hi.z : lo.z);
			double[] c = { p.x, p.y, p.z };
			// This is tested per corner. The first corner sets min equal to max, so the box is
			// then non-empty and later corners only grow it.
			boolean empty = !isNonEmpty();
			for (int i = 0; i < 3; i++) {
				min[i] = empty ? c[i] : Math.min(min[i], c[i]);
				max[i] = empty ? c[i] : Math.max(max[i], c[i]);
			}
		}
	}

	/** The outline of a prism, in the placement's x-y plane, and its height along z. */
	public void setPoints(List<PointF3> outline, double height) {
		this.outline.clear();
		this.outline.addAll(outline);
		this.height = height;
	}

	/** Makes the box the one holding the prism given by {@link #setPoints}. */
	public void finish() {
		// An empty outline leaves the box as it was.
		if (outline.isEmpty())
			return;
		// Extreme starting values let the first outline point set both bounds.
		double[] lo = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
		double[] hi = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (PointF3 p : outline) {
			double[] c = { p.x, p.y, p.z };
			for (int i = 0; i < 3; i++) {
				lo[i] = Math.min(lo[i], c[i]);
				// Only z gets the height, and only on the top bound: the top is the highest
				// outline z plus height.
				hi[i] = Math.max(hi[i], c[i] + (i == 2 ? height : 0));
			}
		}
		setBox(placement, lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]);
	}

	/** The centre of the box, in the project's frame. */
	public PointF3 getAnchor() {
		return new PointF3(placement.toWorld(0.5 * (min[0] + max[0]), 0.5 * (min[1] + max[1]), 0.5 * (min[2] + max[2])));
	}

	/**
	 * The four corners of a side of the box (0, 1: low, high x; 2, 3: y; 4, 5: z of the placement), counter-clockwise
	 * seen from outside; in the project's frame, or moved by the object's transform as well when world.
	 */
	public List<PointF3> getPoints(int side, boolean world) {
		// Here a is the axis normal to the side, and b and c are the other two in cyclic order.
		// For example, side 3 (+y) gives a = 1, b = 2 (z), c = 0 (x).
		int a = side / 2, b = (a + 1) % 3, c = (a + 2) % 3;
		boolean high = side % 2 == 1;
		// Low sides walk the square in the opposite order to high sides, so both wind
		// counter-clockwise seen from outside.
		int[][] uv = high ? new int[][] { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } } : new int[][] { { 0, 0 }, { 0, 1 }, { 1, 1 }, { 1, 0 } };
		List<PointF3> corners = new ArrayList<>(4);
		for (int[] k : uv) {
			double[] local = new double[3];
			local[a] = high ? max[a] : min[a];
			local[b] = k[0] == 1 ? max[b] : min[b];
			local[c] = k[1] == 1 ? max[c] : min[c];
			PointD3 p = placement.toWorld(local[0], local[1], local[2]);
			if (world && getTransform() != null)
				getTransform().transform(p);
			corners.add(new PointF3(p));
		}
		return corners;
	}

	public ExportProfile getPlacement() {
		return placement;
	}

	public double getSizeX(boolean world) {
		return max[0] - min[0];
	}

	public double getSizeY(boolean world) {
		return max[1] - min[1];
	}

	public double getSizeZ(boolean world) {
		return max[2] - min[2];
	}

	public boolean isNonEmpty() {
		return max[0] >= min[0] && max[1] >= min[1] && max[2] >= min[2];
	}

	/** Whether the box has a real, finite extent on every axis. */
	public boolean hasValidRadius() {
		// The !(x > 0) form also rejects NaN. A flat axis fails as well.
		for (int i = 0; i < 3; i++)
			if (!(max[i] - min[i] > 0) || Double.isInfinite(max[i] - min[i]))
				return false;
		return true;
	}

	/** Distance from the point outside the box, 0 inside. */
	@Override
	public double distance(double x, double y, double z) {
		PointD3 p = placement.projectPoint(x, y, z);
		double[] c = { p.x, p.y, p.z };
		double sum = 0;
		for (int i = 0; i < 3; i++) {
			// Per axis, this is how far the point lies outside the slab, 0 within it. It is
			// measured in the placement's frame.
			double d = Math.max(min[i] - c[i], Math.max(0, c[i] - max[i]));
			sum += d * d;
		}
		return Math.sqrt(sum);
	}

	/** The box around the eight corners, in the project's frame; empty for an empty box. */
	@Override
	public BoundingBox2 getBoundingBox() {
		BoundingBox2 box = new BoundingBox2();
		// The isNonEmpty test in the loop leaves the result empty for an empty box.
		for (int corner = 0; corner < 8 && isNonEmpty(); corner++)
			box.include(placement.toWorld((corner & 1) != 0 ? max[0] : min[0], (corner & 2) != 0 ? max[1] : min[1],
					(corner & 4) != 0 ? max[2] : min[2]));
		return box;
	}

	/**
	 * Where the ray (in the parent's coordinates) meets the box's surface, with the normal of the side it meets,
	 * in the box's colour; null for a miss.
	 */
	@Override
	public Point2 intersect(PointD3 origin, Vec3d direction) {
		// The frame comes first, then the placement. The inverse brings the ray into the box's own
		// axes, where it is axis-aligned.
		Matrix4Store toWorld = new Matrix4Store(getFrame());
		toWorld.mul(placement.toMatrix());
		Matrix4Store toBox = new Matrix4Store(toWorld);
		toBox.invert();
		PointD3 o = new PointD3(origin);
		Vec3d d = new Vec3d(direction);
		toBox.transform(o);
		toBox.transform(d);
		BoundingBox2 box = new BoundingBox2();
		box.include(min[0], min[1], min[2]);
		box.include(max[0], max[1], max[2]);
		Point2 p = box.intersect(o, d);
		if (p == null)
			return null;
		double[] c = { p.getX(), p.getY(), p.getZ() }, n = new double[3];
		int side = 0;
		double gap = Double.POSITIVE_INFINITY;
		// The side hit is the face whose plane lies nearest the point. At an edge or corner, the
		// first face in the order -x, +x, -y, +y, -z, +z wins, since the test is strict.
		for (int i = 0; i < 6; i++) {
			double g = Math.abs(c[i / 2] - (i % 2 == 0 ? min[i / 2] : max[i / 2]));
			if (g < gap) {
				gap = g;
				side = i;
			}
		}
		n[side / 2] = side % 2 == 0 ? -1 : 1;
		PointD3 q = new PointD3(c[0], c[1], c[2]);
		Vec3d normal = new Vec3d(n[0], n[1], n[2]);
		toWorld.transform(q);
		toWorld.transform(normal);
		// The transform can scale, so the normal is made unit length again.
		normal.normalize();
		LineCursor hit = new LineCursor();
		// A box with no colour reports 0.
		hit.addPointColored((float) q.x, (float) q.y, (float) q.z, getColor() != null ? getColor().getRGB() : 0);
		hit.setNormal(new PointF3(normal));
		return hit;
	}

	/** Builds the box's geometry: its eight corners, in the project's frame. */
	public void initialize() {
		Bundle bundle = new Bundle(null);
		bundle.vertices = new PointD3[8];
		bundle.bounds = new BoundingBox2();
		for (int corner = 0; corner < 8; corner++) {
			bundle.vertices[corner] = placement.toWorld((corner & 1) != 0 ? max[0] : min[0],
					(corner & 2) != 0 ? max[1] : min[1], (corner & 4) != 0 ? max[2] : min[2]);
			bundle.bounds.include(bundle.vertices[corner]);
		}
		setGeometry(bundle);
		updateBounds();
		refreshGeometry();
	}

	public void fireChanged() {
		fireChangeWithData(ChangeKind.RECALCULATE_SHAPE, true, this);
	}

	/** The box as a region filters select points by: what lies in it (distance 0) is inside. */
	public Marker asMarker() {
		return new Region();
	}

	private final class Region implements Marker {
		@Override
		public Node4 getOwner() {
			return Bounds2.this;
		}

		@Override
		public boolean contains(double x, double y, double z) {
			// An empty box contains nothing.
			return isNonEmpty() && distance(x, y, z) == 0;
		}

		@Override
		public double clampedDistance(double x, double y, double z) {
			return distance(x, y, z);
		}

		@Override
		public double distanceTo(double x, double y, double z) {
			return distance(x, y, z);
		}

		/** Outside, the distance to the box; inside, minus the distance to its nearest face. */
		@Override
		public double planeDistance(double x, double y, double z) {
			if (!contains(x, y, z))
				return distance(x, y, z);
			PointD3 p = placement.projectPoint(x, y, z);
			double[] c = { p.x, p.y, p.z };
			double inside = Double.MAX_VALUE;
			for (int i = 0; i < 3; i++)
				inside = Math.min(inside, Math.min(c[i] - min[i], max[i] - c[i]));
			// A point on a face gives 0; deeper points give more negative values.
			return -inside;
		}

		/** The matrix taking the unit cube onto the box. */
		@Override
		public Matrix4 getBounds() {
			Matrix4Store box = new Matrix4Store();
			box.setIdentity();
			// The unit cube is scaled by the sizes and shifted to min, then placed. For example,
			// min (1, 2, 3) and max (4, 6, 8) give diagonal 3, 4, 5 and translation 1, 2, 3.
			box.m00 = max[0] - min[0];
			box.m11 = max[1] - min[1];
			box.m22 = max[2] - min[2];
			box.m03 = min[0];
			box.m13 = min[1];
			box.m23 = min[2];
			Matrix4Store m = placement.toMatrix();
			m.mul(box);
			return new Matrix4(m);
		}

		/** Makes the box the image of the unit cube under the matrix's scale and translation, in its placement's frame. */
		@Override
		public void setBounds(Matrix4 bounds) {
			// Only the diagonal and the translation are read. A negative scale is sorted by
			// setBox.
			setBox(placement, bounds.m03, bounds.m13, bounds.m23, bounds.m03 + bounds.m00, bounds.m13 + bounds.m11,
					bounds.m23 + bounds.m22);
		}

		@Override
		public Matrix4 computeBounds(Matrix4Store gl, ConfigStore config, boolean worldSpace, boolean ignoreGeometry,
				boolean ignoreEffect, boolean ignoreApp) {
			Matrix4 m = getBounds();
			if (gl != null)
				m.mul(new Matrix4(gl), new Matrix4(m));
			return m;
		}

		/** The smallest distance from a corner of the other box to this one. */
		@Override
		public double minDistance(BoundingBox2 other) {
			double dist = Double.POSITIVE_INFINITY;
			for (int i = 0; i < 8; i++) {
				PointD3 p = other.getCorner(i, false);
				dist = Math.min(dist, distance(p.x, p.y, p.z));
			}
			return dist;
		}

		/** Moves the box so that its centre comes to the point. */
		@Override
		public boolean setPosition(float x, float y, float z, boolean fromAnimation) {
			PointD3 p = placement.projectPoint(x, y, z);
			double[] c = { p.x, p.y, p.z };
			for (int i = 0; i < 3; i++) {
				// Both bounds move by the same shift, so the size is kept. The target is taken
				// into the placement's frame first.
				double shift = c[i] - (min[i] + max[i]) / 2;
				min[i] += shift;
				max[i] += shift;
			}
			return true;
		}

		/** The centre of the box. */
		@Override
		public PointF3 getPosition() {
			return new PointF3(placement.toWorld((min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2));
		}

		/** Inside when all the other box's corners are; outside when it misses the bounding box of this one. */
		@Override
		public FilterResult classify(BoundingBox2 other) {
			if (!BoundingBox2.isValid(other) || !isNonEmpty())
				return FilterResult.EXCLUDED;
			boolean all = true;
			// The loop stops at the first corner outside.
			for (int i = 0; i < 8 && all; i++) {
				PointD3 p = other.getCorner(i, false);
				all = contains(p.x, p.y, p.z);
			}
			if (all)
				return FilterResult.INCLUDED;
			// This box's bounding box in the project's frame can be larger than the turned box. An
			// other box that misses the real volume may still be PARTIALLY.
			BoundingBox2 own = new BoundingBox2();
			for (int i = 0; i < 8; i++)
				own.include(placement.toWorld((i & 1) != 0 ? max[0] : min[0], (i & 2) != 0 ? max[1] : min[1],
						(i & 4) != 0 ? max[2] : min[2]));
			return own.intersects(other) ? FilterResult.PARTIALLY : FilterResult.EXCLUDED;
		}
	}

	private boolean[] faces = { true, true, true, true, true, true };

	/** Which of the six faces of the box are drawn (-x, +x, -y, +y, -z, +z); a missing entry counts as drawn. */
	public void setFaces(boolean[] shown) {
		// A null array shows every face.
		for (int i = 0; i < faces.length; i++)
			faces[i] = shown == null || i >= shown.length || shown[i];
	}
}
