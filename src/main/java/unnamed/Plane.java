package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

/**
 * A list of vertices lying in a plane: an open line or a closed rectangle set from a
 * frame and a size. The plane is the frame's: its origin and its z axis as normal. The
 * {@code world} flags give points in the project's frame (through the object's transform)
 * instead of the object's own.
 */
public class Plane extends Node4 implements Marker4 {

	/** Kinds of vertex list, as {@link #getType()} gives them. */
	public static final int TYPE_LINE = 0, TYPE_RECTANGLE = 2;
	/** A closed polygon, possibly with holes (see {@link #setPolygon}). */
	public static final int TYPE_POLYGON = 1;

	private final List<PointF3> points = new ArrayList<>();
	private ExportProfile frame = new ExportProfile();
	private int type = TYPE_LINE;
	/** The named vertex lists edited on the plane (rings, guides). */
	protected final PolygonEditor editor = new PolygonEditor();

	public Plane() {
	}

	public Plane(AppContext3 context, Settings settings) {
		super(context, settings);
	}

	/** The width the plane's line is drawn with; 0 for the viewer's. */
	private float lineWidth;

	/** Edit options of the vertex list: a closed ring, vertices movable off the plane, faces and edges pickable, kept flat. */
	protected boolean closedRing, editable3d, faceSelection, edgeSelection, flatOnly;
	/** Bounds of the geometry in the plane's frame and in the model. */
	protected BoundingBox2 localBounds = new BoundingBox2(), globalBounds = new BoundingBox2();
	/** The frame the texture is laid in, the texture's own matrix and its inverse. */
	protected app.math.Matrix4 baseMatrix = identity(), textureMatrix = identity(), textureMatrixInverse = identity();

	private static app.math.Matrix4 identity() {
		app.math.Matrix4 m = new app.math.Matrix4();
		m.setIdentity();
		return m;
	}

	/** Whether edits keep the polygon a rectangle (a snapped rectangular base). */
	protected boolean rectangle;
	private final List<PointRing> holes = new ArrayList<>();
	/** The plane of the polygon's base: its frame, set with {@link #setPolygon}. */
	protected ExportProfile basePlane;

	/** Makes the plane the closed polygon through the vertices, with the given holes; the frame turns to the polygon's plane. */
	public void setPolygon(List<PointF3> ring, List<PointRing> holes) {
		setPoints(ring);
		type = TYPE_POLYGON;
		basePlane = frame;
		this.holes.clear();
		if (holes != null)
			this.holes.addAll(holes);
	}

	/** The holes of the polygon; copies of them when {@code copy}. */
	public List<PointRing> getHoles(boolean copy) {
		if (!copy)
			return holes;
		List<PointRing> result = new ArrayList<>(holes.size());
		for (PointRing h : holes)
			result.add(new PointRing(new ArrayList<>(h.getPoints())));
		return result;
	}

	/** Makes the plane a rectangle of the size, centred on its frame's origin. */
	public void setSize(double width, double height) {
		setFrame(frame, width, height);
	}

	/** A copy of the vertices (in the project's frame when {@code world}) with the selected index, to undo an edit. */
	public PointList<PointF3> snapshotPoints(boolean world) {
		return new PointList<>(getPoints(world), getSelectedIndex());
	}

	/** The area of the closed polygon less its holes, in the plane's own units; 0 for a line. */
	public double area() {
		if (!isClosed())
			return 0;
		double a = ringArea(points);
		for (PointRing h : holes)
			a -= ringArea(h.getPoints());
		return Math.max(0, a);
	}

	/** The area enclosed by the ring: half the length of its Newell normal. */
	private static double ringArea(List<PointF3> ring) {
		double nx = 0, ny = 0, nz = 0;
		for (int i = 0, n = ring.size(); i < n; i++) {
			PointF3 p = ring.get(i), q = ring.get((i + 1) % n);
			nx += (p.y - q.y) * (p.z + q.z);
			ny += (p.z - q.z) * (p.x + q.x);
			nz += (p.x - q.x) * (p.y + q.y);
		}
		return Math.sqrt(nx * nx + ny * ny + nz * nz) / 2;
	}

	/** Takes the vertices again from the editor's main list, keeping the kind of list; nothing without one. */
	public void reloadPoints() {
		List<PointF3> main = editor.getMainPoints();
		if (main == null)
			return;
		int kind = type;
		setPoints(main);
		type = kind;
		if (kind == TYPE_POLYGON)
			basePlane = frame;
	}

	/** Forgets the geometry made from the vertices (its bounds), to be made again. */
	protected void resetGeometry() {
		localBounds.clear();
		globalBounds.clear();
		invalidate();
	}

	/** Vertices of the plane's mesh: its own. */
	public int getMeshPointCount() {
		return getPointCount();
	}

	/** Triangles of the plane's mesh: a fan over a closed polygon, none for a line. */
	public int getMeshElementCount() {
		return isClosed() ? Math.max(0, getPointCount() - 2) : 0;
	}

	public int getLinePointCount() {
		return getPointCount();
	}

	/** Segments of the outline: one per vertex when closed, one fewer for a line. */
	public int getLineElementCount() {
		int n = getPointCount();
		return n < 2 ? 0 : isClosed() ? n : n - 1;
	}

	/** The vertex an element index stands for; the plane's elements are its vertices. */
	public int toPointIndex(int n) {
		return n;
	}

	/** The element index of a vertex; the plane's elements are its vertices. */
	public int fromPointIndex(int n) {
		return n;
	}

	/** The vertex, in the plane's frame when {@code localCoordinates} (else the project's); null outside the list. */
	public PointF3 getVertex(int i, boolean localCoordinates) {
		return i >= 0 && i < points.size() ? getPoint(i, !localCoordinates) : null;
	}

	/** The segment from the vertex to the next (to the first after the last, when closed); null when there is none. */
	public PointF3[] getEdge(int i, boolean localCoordinates) {
		int n = points.size();
		if (i < 0 || i >= n || (!isClosed() && i == n - 1))
			return null;
		return new PointF3[] { getPoint(i, !localCoordinates), getPoint((i + 1) % n, !localCoordinates) };
	}

	/** The vertices of the face: a closed plane has one, face 0. */
	public List<PointF3> getFace(int i, boolean localCoordinates) {
		return i == 0 && isClosed() && points.size() >= 3 ? getPoints(!localCoordinates) : null;
	}

	/** The outline (x, z) of the vertices in the project, as their convex hull. */
	public List<app.math.Point2> getFootprint() {
		List<app.math.Point2> xz = new ArrayList<>();
		for (PointF3 p : getPoints(true))
			xz.add(new app.math.Point2(p.x, p.z));
		return ConvexHull.hull(xz);
	}

	/** The area in model units: the polygon's, scaled by the transform. */
	public double getArea() {
		float s = getScale();
		return area() * s * s;
	}

	public app.math.Matrix4 getTextureMatrix() {
		return textureMatrix;
	}

	/** Lays the texture with the matrix; its inverse follows. */
	public void setTextureMatrix(app.math.Matrix4 matrix) {
		textureMatrix.set(matrix);
		textureMatrixInverse.set(textureMatrix);
		textureMatrixInverse.invert();
	}

	/** The properties of the plane: the node's and the polygon's (vertices, their number, area, parts). */
	public java.util.stream.Stream<Key> keys() {
		return java.util.stream.Stream.concat(streamProperties(), java.util.stream.Stream.of(ItemKey.values()));
	}

	/** The label of each property, as the property tells it. */
	public java.util.Map<Key, String> getLabels() {
		java.util.Map<Key, String> labels = new java.util.LinkedHashMap<>();
		keys().forEach(k -> labels.put(k, k.getLabel().toString()));
		return labels;
	}

	/** The values shown for the polygon: its number of vertices, area and parts. */
	public java.util.Map<Key, String> getDisplayValues() {
		java.util.Map<Key, String> map = new java.util.LinkedHashMap<>();
		ExportUtils.putFormatted(ItemKey.NUM_POINTS, getPointCount(), map);
		ExportUtils.putFormatted(ItemKey.AREA, getArea(), map);
		ExportUtils.putFormatted(ItemKey.COMPONENTS, 1 + holes.size(), map);
		return map;
	}

	/** The measured values (area, counts) are read only; the vertices are editable unless the plane is locked. */
	public AccessMode getAccessMode(Key key, Object value) {
		ItemKey k = key.as(ItemKey.class);
		if (k != null && k != ItemKey.VERTEX_TABLE)
			return AccessMode.READ_ONLY;
		return isReadOnly() || isLocked() ? AccessMode.READ_ONLY : AccessMode.ENABLED;
	}

	public int getPointCount() {
		return points.size();
	}

	/** The scale of the plane's transform (1 without one). */
	public float getScale() {
		app.math.Matrix4Store t = getTransform();
		float s = t == null ? 1f : (float) t.getScale();
		return s > 0 ? s : 1f;
	}

	/** The matrix from the plane's frame to the model (identity without a transform). */
	public app.math.Matrix4 getOffsetMatrix() {
		return getTransform() != null ? new app.math.Matrix4(getTransform()) : identity();
	}

	/** The matrix from the plane's frame to the world: its placement followed by the project's transform, in double precision. */
	public app.math.Matrix4Store getGlobalMatrix() {
		return getWorldToLocal();
	}

	/** The matrix from the model to the plane's frame. */
	public app.math.Matrix4 getInverseMatrix() {
		app.math.Matrix4 m = getOffsetMatrix();
		m.invert();
		return m;
	}

	/** Tells of a changed value: the geometry is made again when {@code rebuild}, the observers hear of it when asked. */
	protected void fireValueChanged(Key key, Object previous, boolean rebuild, boolean notify, boolean undoable) {
		if (rebuild)
			refreshGeometry();
		if (notify)
			notifyPropertyChanged(key, previous);
	}

	/**
	 * Puts the plane into the group (the document's group without one), drawn in the colour (the
	 * group's without one), its outline shown or not and its line as wide as given; the group's
	 * listeners hear of it when asked.
	 */
	public void addTo(Archive group, Document2 document, java.awt.Color color, boolean lines, float lineWidth,
			boolean notify) {
		Archive target = group != null ? group : document != null ? document.getArchive() : null;
		if (target == null)
			return;
		applyStyle(target, color, lines, getFillStyle(), getEdgeStyle(), false);
		this.lineWidth = Math.max(0, lineWidth);
		target.add(this, notify);
	}

	/** The width the plane's line is drawn with: its own, else the viewer's. */
	public float getLineWidth() {
		return lineWidth > 0 ? lineWidth : ViewerSettings.getInstance().getLineWidth();
	}

	/** Makes the plane the rectangle of the given size centred on the frame's origin, in the frame's x-y plane. */
	public void setFrame(ExportProfile frame, double width, double height) {
		this.frame = new ExportProfile(frame);
		points.clear();
		points.addAll(this.frame.corners(-width / 2, -height / 2, 0, width, height));
		type = TYPE_RECTANGLE;
	}

	/**
	 * Sets the vertices of an open line (points of any 3D tuple type); the frame moves to the first
	 * and, with three points or more, turns to the plane through the first three.
	 */
	public void setPoints(List<?> vertices) {
		points.clear();
		for (Object o : vertices) {
			if (o instanceof Tuple3f)
				points.add(new PointF3((Tuple3f) o));
			else if (o instanceof Tuple3d)
				points.add(new PointF3((Tuple3d) o));
		}
		type = TYPE_LINE;
		if (points.isEmpty())
			return;
		frame = new ExportProfile();
		frame.setOrigin(points.get(0));
		if (points.size() >= 3) {
			Vec3d o = new Vec3d(points.get(0)), a = new Vec3d(points.get(1)), b = new Vec3d(points.get(2)), n = new Vec3d();
			a.sub(o);
			b.sub(o);
			n.cross(a, b);
			if (n.lengthSquared() > 0)
				frame.setDirection(n, true);
		}
	}

	/** The editor of the named vertex lists of the plane, which picks and moves their vertices. */
	public PolygonEditor getPicker() {
		return editor;
	}

	public int getType() {
		return type;
	}

	public boolean isClosed() {
		return type != TYPE_LINE;
	}

	/** A line needs two vertices, a closed polygon three. */
	@Override
	public boolean isValid() {
		return points.size() >= (isClosed() ? 3 : 2);
	}

	public PointD3 getOrigin() {
		return frame.getOrigin();
	}

	public Vec3d getNormal() {
		return frame.getNormal();
	}

	public PointF3 getPoint(int index, boolean world) {
		PointF3 p = new PointF3(points.get(index));
		if (world && getTransform() != null)
			getTransform().transform(p);
		return p;
	}

	public List<PointF3> getPoints(boolean world) {
		List<PointF3> result = new ArrayList<>(points.size());
		for (int i = 0; i < points.size(); i++)
			result.add(getPoint(i, world));
		return result;
	}

	/** The vertices with, for a closed list, the first repeated at the end. */
	public List<PointF3> getFullPoints(boolean world) {
		List<PointF3> result = getPoints(world);
		if (isClosed() && !result.isEmpty())
			result.add(new PointF3(result.get(0)));
		return result;
	}

	public PointD3 getStart() {
		return points.isEmpty() ? getOrigin() : new PointD3(points.get(0));
	}

	public PointD3 getEnd() {
		return points.isEmpty() ? getOrigin() : new PointD3(points.get(points.size() - 1));
	}

	/** The step from the first vertex to the last. */
	public Vec3d getTranslation() {
		Vec3d v = new Vec3d();
		v.sub(getEnd(), getStart());
		return v;
	}

	/**
	 * Fits a circle in this plane (its local x-y) to recorded points: the points the enabled filters let
	 * through (when {@code filtered}), at most {@code sampleCount} of them picked evenly (all when 0), taken to
	 * local coordinates. Each of the {@code passes} fits drops the points more than twice the rms residual
	 * off the circle before the next. No octree is built here, so {@code octrees} stays as given.
	 * @return the last fit, null when too few points are left
	 */
	public SolverBase solve(List<PointD3> recorded, List<AbstractTool> filters, boolean filtered, int sampleCount,
			java.util.Map<OctreeNode2, OctreeNode2> octrees, int passes) {
		int step = sampleCount > 0 && recorded.size() > sampleCount ? recorded.size() / sampleCount : 1;
		app.math.Matrix4 toLocal = getInverseMatrix();
		List<Point2> local = new ArrayList<>();
		for (int i = 0; i < recorded.size(); i += step) {
			PointD3 p = recorded.get(i);
			if (filtered && !passes(filters, p)) {
				continue;
			}
			org.jogamp.vecmath.Point3f q = new org.jogamp.vecmath.Point3f((float) p.x, (float) p.y, (float) p.z);
			toLocal.transform(q);
			local.add(PointFactory.of(q.x, q.y, q.z, 0));
		}
		PlanarSolver solver = null;
		for (int pass = 0; pass < Math.max(1, passes); pass++) {
			solver = (PlanarSolver) PlanarSolver.fromPoints(local);
			if (solver == null || solver.getSolution() == null) {
				return solver;
			}
			final PlanarSolver fit = solver;
			final double[] v = fit.getSolution();
			final double limit = 2 * fit.getRmsd();
			local.removeIf(pt -> Math.abs(fit.residual(pt.getX(), pt.getY(), pt.getZ(), v, null,
					fit.distance(pt.getX(), pt.getY(), pt.getZ(), v, null))) > limit);
		}
		return solver;
	}

	/** Whether no enabled filter excludes the point: isolating filters keep only their inside, exclusive ones drop it. */
	private static boolean passes(List<AbstractTool> filters, PointD3 p) {
		if (filters == null) {
			return true;
		}
		for (AbstractTool tool : filters) {
			if (tool == null || !tool.isEnabled()) {
				continue;
			}
			boolean inside = tool.matchesPoint(p.x, p.y, p.z, null);
			if ((tool.isIsolated() && !inside) || (tool.isExclusive() && inside)) {
				return false;
			}
		}
		return true;
	}
}
