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
		// setPoints comes first because it resets the type to a line and builds a new frame.
		// Setting type and basePlane afterwards keeps them.
		setPoints(ring);
		type = TYPE_POLYGON;
		// basePlane refers to the frame object setPoints just made. A later setPoints or setFrame
		// builds a new frame, so basePlane keeps this one.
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
		// Holes are subtracted by size whatever their winding. The clamp stops holes larger than
		// the ring from giving a negative area.
		return Math.max(0, a);
	}

	/** The area enclosed by the ring: half the length of its Newell normal. */
	private static double ringArea(List<PointF3> ring) {
		double nx = 0, ny = 0, nz = 0;
		for (int i = 0, n = ring.size(); i < n; i++) {
			// The modulo closes the ring from the last vertex back to the first. A ring with no
			// vertices gives 0.
			PointF3 p = ring.get(i), q = ring.get((i + 1) % n);
			nx += (p.y - q.y) * (p.z + q.z);
			ny += (p.z - q.z) * (p.x + q.x);
			nz += (p.x - q.x) * (p.y + q.y);
		}
		// For the unit square (0,0,0), (1,0,0), (1,1,0), (0,1,0), nz sums to 2 and the area is 2 /
		// 2 = 1, whatever the orientation.
		return Math.sqrt(nx * nx + ny * ny + nz * nz) / 2;
	}

	/** Takes the vertices again from the editor's main list, keeping the kind of list; nothing without one. */
	public void reloadPoints() {
		List<PointF3> main = editor.getMainPoints();
		if (main == null)
			return;
		// setPoints always resets the type to a line, so the kind is kept here and restored after
		// it.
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
		// A fan over n vertices has n - 2 triangles. The max keeps a closed list of fewer than
		// three vertices at 0.
		return isClosed() ? Math.max(0, getPointCount() - 2) : 0;
	}

	public int getLinePointCount() {
		return getPointCount();
	}

	/** Segments of the outline: one per vertex when closed, one fewer for a line. */
	public int getLineElementCount() {
		int n = getPointCount();
		// Fewer than two vertices make no segment. A closed list adds the segment from the last
		// vertex back to the first.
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
		// getPoint takes a "world" flag, the opposite of localCoordinates.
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
	public List<app.math.PointD2> getFootprint() {
		List<app.math.PointD2> xz = new ArrayList<>();
		for (PointF3 p : getPoints(true))
			xz.add(new app.math.PointD2(p.x, p.z));
		return ConvexHull.hull(xz);
	}

	/** The area in model units: the polygon's, scaled by the transform. */
	public double getArea() {
		float s = getScale();
		// Area grows with the square of the scale: an area of 3 at scale 2 gives 12.
		return area() * s * s;
	}

	public app.math.Matrix4 getTextureMatrix() {
		return textureMatrix;
	}

	/** Lays the texture with the matrix; its inverse follows. */
	public void setTextureMatrix(app.math.Matrix4 matrix) {
		textureMatrix.set(matrix);
		// The inverse is recomputed from the new matrix so the two stay in step.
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
		// Of the plane's own keys, only the vertex table can be edited. Keys that are not ItemKeys
		// follow the read-only and lock state.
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
		// A transform whose scale is zero or negative is treated as scale 1.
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
		// An explicit group wins over the document's group. With neither, the plane is not added.
		Archive target = group != null ? group : document != null ? document.getArchive() : null;
		if (target == null)
			return;
		applyStyle(target, color, lines, getFillStyle(), getEdgeStyle(), false);
		// Negative widths become 0, which means the viewer's width is used.
		this.lineWidth = Math.max(0, lineWidth);
		target.add(this, notify);
	}

	/** The width the plane's line is drawn with: its own, else the viewer's. */
	public float getLineWidth() {
		return lineWidth > 0 ? lineWidth : ViewerSettings.getInstance().getLineWidth();
	}

	/** Makes the plane the rectangle of the given size centred on the frame's origin, in the frame's x-y plane. */
	public void setFrame(ExportProfile frame, double width, double height) {
		// setSize passes the plane's own frame here, so the frame is read before it is replaced.
		this.frame = new ExportProfile(frame);
		points.clear();
		// The corners start at (-width/2, -height/2), so width 4 and height 2 span x in [-2, 2]
		// and y in [-1, 1] around the origin.
		points.addAll(this.frame.corners(-width / 2, -height / 2, 0, width, height));
		type = TYPE_RECTANGLE;
	}

	/**
	 * Sets the vertices of an open line (points of any 3D tuple type); the frame moves to the first
	 * and, with three points or more, turns to the plane through the first three.
	 */
	public void setPoints(List<?> vertices) {
		points.clear();
		// Elements that are neither Tuple3f nor Tuple3d are skipped without notice.
		for (Object o : vertices) {
			if (o instanceof Tuple3f)
				points.add(new PointF3((Tuple3f) o));
			else if (o instanceof Tuple3d)
				points.add(new PointF3((Tuple3d) o));
		}
		type = TYPE_LINE;
		// An empty list leaves the plane an empty line and keeps the previous frame.
		if (points.isEmpty())
			return;
		frame = new ExportProfile();
		frame.setOrigin(points.get(0));
		if (points.size() >= 3) {
			Vec3d o = new Vec3d(points.get(0)), a = new Vec3d(points.get(1)), b = new Vec3d(points.get(2)), n = new Vec3d();
			a.sub(o);
			b.sub(o);
			n.cross(a, b);
			// Collinear or repeated first points give a zero cross product. The frame then keeps
			// its default direction.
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
		// The stored vertex is copied, so transforming or changing the result leaves the list
		// unchanged.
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
		// Without vertices, start and end both fall back to the frame's origin, so the translation
		// is zero.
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
		// The step uses integer division, so more than sampleCount points may be kept. For 1000
		// points and sampleCount 300, the step is 3 and 334 points are kept. Filtering afterwards
		// can drop some of them.
		int step = sampleCount > 0 && recorded.size() > sampleCount ? recorded.size() / sampleCount : 1;
		app.math.Matrix4 toLocal = getInverseMatrix();
		List<Point2> local = new ArrayList<>();
		for (int i = 0; i < recorded.size(); i += step) {
			PointD3 p = recorded.get(i);
			if (filtered && !passes(filters, p)) {
				continue;
			}
			// Recorded points are narrowed to float precision before they are transformed.
			org.jogamp.vecmath.Point3f q = new org.jogamp.vecmath.Point3f((float) p.x, (float) p.y, (float) p.z);
			toLocal.transform(q);
			local.add(PointFactory.of(q.x, q.y, q.z, 0));
		}
		PlanarSolver solver = null;
		// At least one fit runs, even when passes is 0 or negative.
		for (int pass = 0; pass < Math.max(1, passes); pass++) {
			solver = (PlanarSolver) PlanarSolver.fromPoints(local);
			// A failed fit ends the loop at once, and that result (possibly null) is returned
			// instead of an earlier good fit.
			if (solver == null || solver.getSolution() == null) {
				return solver;
			}
			// The lambda needs effectively final copies. The limit comes from this pass's fit, so
			// each pass tightens against the previous one.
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
			// Disabled or null tools are ignored. One failing tool is enough to drop the point.
			if ((tool.isIsolated() && !inside) || (tool.isExclusive() && inside)) {
				return false;
			}
		}
		return true;
	}

	// ---- the polygon as a shape of the scene: outline, geometry, picking, drawing, editing, files ----

	/** The outline of the polygon in the plane's frame, made by {@link #buildBase}; null before. */
	protected PlaneOutline outline;
	/** The material laid on the plane's faces; null for none. */
	private Appearance2 texture;

	/** Whether the area is shown with the plane's properties: for a closed polygon. */
	public boolean showsArea() {
		return isClosed();
	}

	/** Whether the plane lies on the ground: its normal is the vertical (y) axis. */
	public boolean isGroundBound() {
		Vec3d n = getNormal();
		// A normal pointing down counts as well as one pointing up. EPSILON allows a slight tilt.
		return n != null && Math.abs(n.y) >= 1 - Constants.EPSILON;
	}

	/** Whether the plane may be scaled: unless it is locked. */
	public boolean isScalable() {
		return !isLocked();
	}

	/** Whether the number of parts is shown: when the polygon has holes. */
	public boolean showsComponents() {
		return !holes.isEmpty();
	}

	/** A flat polygon bounds no volume. */
	public boolean isSolid() {
		return false;
	}

	/** The volume the shape bounds; a flat polygon has none. */
	public double volume() {
		return isSolid() ? area() : 0;
	}

	/** Makes the geometry again from the editor's vertices and tells the observers. */
	public void rebuild() {
		// The vertices are reloaded from the editor first, so the geometry follows the latest
		// edits.
		reloadPoints();
		buildGeometry();
		notifyChanged(true);
	}

	/** Tells the observers the plane was modified (they hear of it when {@code notify}). */
	protected void notifyChanged(boolean notify) {
		notifyChange(ChangeKind.ITEM_MODIFIED, notify);
	}

	/** Reads the properties of old files; a plane has none of its own, so only an empty text is read whole. */
	public boolean parseLegacyProperties(String content) {
		return content == null || content.isEmpty();
	}

	/** Whether the plane can't be edited now: read only or locked. */
	public boolean isBusy() {
		return isReadOnly() || isLocked();
	}

	/** Selects the vertex (-1 for none); the observers hear of it when {@code notify}. */
	public void selectVertex(int index, boolean notify) {
		setSelectedIndex(index);
		if (notify)
			notifyChange(ChangeKind.ITEM_MODIFIED, true);
	}

	/** Makes the geometry from the vertices: the outline and the bounds. */
	public void buildGeometry() {
		buildBase(false);
		geometryBuilt();
	}

	/**
	 * Makes the base of the geometry: the outline of the vertices in the plane's frame, the bounds
	 * in the frame and in the model, and the editor's main list when it has none yet.
	 */
	protected void buildBase(boolean notify) {
		localBounds.clear();
		globalBounds.clear();
		// With fewer than three vertices there is no outline, so distanceTo gives infinity and
		// pick gives null.
		outline = points.size() >= 3 ? new PlaneOutline(points) : null;
		app.math.Matrix4 mat = getOffsetMatrix();
		for (PointF3 p : points) {
			localBounds.include((app.math.Point3Api) p);
			PointF3 q = new PointF3(p);
			mat.transform(q);
			globalBounds.include((app.math.Point3Api) q);
		}
		// The editor's main list is seeded only once. Later edits reach it through movePoint.
		if (editor.getMainPoints() == null)
			for (int i = 0; i < points.size(); i++)
				editor.setPoint(i, "", points.get(i), null, null);
		if (notify)
			notifyChanged(true);
	}

	/** Brings the plane up to date: makes its geometry from the vertices. */
	@Override
	public void update() {
		buildGeometry();
	}

	/** Marks the geometry made: the node is up to date again. */
	protected void geometryBuilt() {
		// This calls the parent's update, because this class's update rebuilds the geometry and
		// calling it here would recurse.
		super.update();
	}

	/** The bounds of the geometry in the plane's frame (empty before it is made). */
	@Override
	public BoundingBox2 getBoundingBox() {
		// A copy is returned, so callers cannot change the stored bounds.
		return new BoundingBox2(localBounds);
	}

	/**
	 * The matrices the texture is laid with for the bounds (in the plane's frame): the base matrix
	 * from the model to the texture's origin (the bounds' lower corner in the plane's frame), the
	 * texture's own matrix and its inverse. Null for empty bounds.
	 */
	protected app.math.Matrix4[] computeTextureMatrices(app.math.Matrix4 offset, BoundingBox2 bounds) {
		if (bounds == null || !bounds.isValid())
			return null;
		app.math.Matrix4 base = new app.math.Matrix4(offset != null ? offset : identity());
		// basePlane, once set by a polygon, takes precedence over the current frame.
		base.mul(new app.math.Matrix4((basePlane != null ? basePlane : frame).toMatrix()));
		base.invert();
		app.math.Matrix4 shift = identity();
		PointD3 min = bounds.getMin();
		// Only x and y are shifted, so the texture's origin moves to the bounds' lower corner. A
		// minimum of (-2, -1) gives a translation of (2, 1).
		shift.setTranslation(new org.jogamp.vecmath.Vector3f((float) -min.x, (float) -min.y, 0f));
		shift.mul(base);
		app.math.Matrix4 tex = new app.math.Matrix4(textureMatrix);
		app.math.Matrix4 inverse = new app.math.Matrix4(tex);
		inverse.invert();
		return new app.math.Matrix4[] { shift, tex, inverse };
	}

	/** Whether the plane belongs to the selection: it or its parent is selected. */
	public boolean isInSelection() {
		return isSelected() || (getParentNode() != null && getParentNode().isSelected());
	}

	/** The suffix the names of the plane's appearances get in views of the type. */
	protected String getSuffix(Filter5 viewType) {
		// Locale.ROOT keeps the lower-casing independent of the default locale.
		return viewType == null ? "" : "." + viewType.name().toLowerCase(java.util.Locale.ROOT);
	}

	/** Whether the plane is drawn as the active one in views of the type: shown there, unlocked (unless ignored) and selected when asked. */
	public boolean isActive(Filter5 viewType, boolean ignoreLock, boolean needSelection) {
		return isActive() && acceptsFilter(viewType) && (ignoreLock || !isLocked()) && (!needSelection || isSelected());
	}

	/** The matrix from the plane's frame to the model: the offset followed by the frame. */
	public app.math.Matrix4 getPlacementMatrix() {
		app.math.Matrix4 m = getOffsetMatrix();
		m.mul(new app.math.Matrix4((basePlane != null ? basePlane : frame).toMatrix()));
		return m;
	}

	/** The rotation of the plane's transform (identity without one). */
	public org.jogamp.vecmath.Matrix3d getRotation() {
		org.jogamp.vecmath.Matrix3d r = new org.jogamp.vecmath.Matrix3d();
		r.setIdentity();
		if (getTransform() != null)
			getTransform().getRotationScale(r);
		return r;
	}

	/** The scene of the plane: a line along its vertices (closed for a polygon) in its colour. */
	public org.jogamp.java3d.BranchGroup createScene(Picture pic) {
		if (pic == null)
			return null;
		org.jogamp.java3d.BranchGroup bg = new org.jogamp.java3d.BranchGroup();
		String suffix = getSuffix(pic.getViewType());
		// The n > 1 guard stops a single closed vertex from drawing a segment from itself to
		// itself.
		int n = points.size(), segments = isClosed() ? n : n - 1;
		for (int i = 0; i < segments && n > 1; i++) {
			PointF3 a = points.get(i), b = points.get((i + 1) % n);
			org.jogamp.java3d.Shape3D line = LineRenderer.createLine(a.x, a.y, a.z, b.x, b.y, b.z, getColor(), "",
					isPickable(), 0, isVisible(), pic, isSelected(), isInSelection(), suffix);
			if (line != null)
				bg.addChild(line);
		}
		return bg;
	}

	/** The geometries of the plane's face: the polygon with its holes. */
	public Object createGeometry() {
		return ShapeFactory.createMeshes(getFace(0, true), getHoles(true), 0f, null);
	}

	/** Reads the properties (key=value lines) written by {@link #toLines()}; the geometry is made again. */
	public void fromLines(List<String> lines, AppContext4 context) {
		for (String line : lines) {
			int eq = line.indexOf('=');
			// Lines without '=' or with an empty key are skipped. Only the first '=' splits, so
			// values may contain '='.
			if (eq > 0)
				putProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim(), false);
		}
		resetGeometry();
	}

	public String getTypeString() {
		return typeName(getTypeId());
	}

	/** Distance of the point (in the model) to the polygon, in model units; infinite before the outline is made. */
	public double distanceTo(double x, double y, double z) {
		if (outline == null)
			return Double.POSITIVE_INFINITY;
		PointF3 p = new PointF3((float) x, (float) y, (float) z);
		getInverseMatrix().transform(p);
		// The distance is measured in the plane's frame and scaled back to model units.
		return outline.distanceTo(p.x, p.y, p.z) * getScale();
	}

	/** The hit of the ray (in the model) on the polygon, in the model, in the plane's colour; null for a miss. */
	public VertexSink pick(PointD3 origin, Vec3d direction) {
		if (outline == null || !isVisible())
			return null;
		app.math.Matrix4 inv = getInverseMatrix();
		PointF3 o = new PointF3(origin);
		inv.transform(o);
		app.math.Vec3f d = new app.math.Vec3f(direction);
		inv.transform(d);
		VertexSink hit = outline.pick(new PointD3(o), new Vec3d(d), true, Double.POSITIVE_INFINITY);
		if (hit == null)
			return null;
		hit.setMatrix(getOffsetMatrix());
		// Without a colour, the hit carries 0.
		hit.setColor(getColor() != null ? getColor().getRGB() : 0);
		return hit;
	}

	/** The hit of the ray on the plane's surface: its {@link #pick}. */
	@Override
	public Point2 intersect(PointD3 origin, Vec3d direction) {
		return pick(origin, direction);
	}

	/** Whether the snap marker catches the polygon's outline (in the project's frame). */
	public boolean overlaps(MapMarker marker) {
		List<PointD3> ring = new ArrayList<>();
		for (PointF3 p : getPoints(true))
			ring.add(new PointD3(p));
		return marker.moveAlongList(ring, isClosed());
	}

	/** The vertices in the project's frame, as double points. */
	protected List<PointD3> worldPoints() {
		List<PointD3> result = new ArrayList<>();
		for (PointF3 p : getPoints(true))
			result.add(new PointD3(p));
		return result;
	}

	/** The vertex nearest the screen point within the tolerance, -1 for none. */
	public int findVertex(int x, int y, Picture pic, PointD3 location, double tolerance) {
		return SnapSupport.nearestPointIndex(x, y, worldPoints(), null, pic, tolerance);
	}

	/** The edge starting at the vertex nearest the screen point (the plane's edges follow its vertices), -1 for none. */
	public int findEdge(int x, int y, Picture pic, PointD3 location, double tolerance) {
		int i = findVertex(x, y, pic, location, tolerance);
		// An edge has the same index as its starting vertex. The last vertex of an open line
		// starts no edge, so it yields -1.
		return i >= 0 && i < getLineElementCount() ? i : -1;
	}

	/** Face 0 when the ray under the screen point hits the closed polygon, else -1. */
	public int findFace(int x, int y, Picture pic, PointD3 location, double tolerance) {
		Projection r = new Projection(pic, null, new app.math.PointD2(x, y), getProject());
		return isClosed() && r.startWorld != null && r.startEye != null && pick(r.startWorld, r.startEye) != null ? 0 : -1;
	}

	/** The vertex in the project's frame as a double point; null outside the list. */
	public PointD3 getVertexPoint(int i) {
		PointF3 v = getVertex(i, false);
		return v == null ? null : new PointD3(v);
	}

	/** Whether the vertices are drawn: while the plane is selected and can be edited. */
	public boolean showsVertices() {
		return isSelected() && !isLocked();
	}

	/** The state an edit starts from: the vertices in the frame, the frame's normal and the matrices to and from the model. */
	public ConfigStore createDragState() {
		ConfigStore state = new ConfigStore();
		state.set("points", getPoints(false));
		state.set("normal", new Vec3d(getNormal()));
		state.set("offset", getOffsetMatrix());
		state.set("inverse", getInverseMatrix());
		return state;
	}

	/** Keeps the vertices before an edit for undo, and tells of the changed vertices. */
	protected void recordUndo(PointList<PointF3> before) {
		fireValueChanged(ItemKey.VERTEX_TABLE, before, true, true, true);
	}

	/** Drags the hovered vertex along the plane to the point under the pointer; true when it moved. */
	public boolean onVertexDrag(ConstraintDrawer drawer, Picture pic, ItemSelection selection, int x, int y,
			PointD3 location, boolean flip, Item2 item) {
		int index = getSelectedIndex();
		// A vertex index outside the list, or a read-only or locked plane, leaves the vertices
		// unchanged.
		if (index < 0 || index >= points.size() || isBusy())
			return false;
		PointF3 hit = planePointAt(pic, x, y);
		if (hit == null)
			return false;
		PointList<PointF3> before = snapshotPoints(false);
		points.set(index, hit);
		// The editor's copy of the vertex moves as well, so a later reloadPoints keeps the drag.
		editor.movePoint(index, new PointD3(hit));
		recordUndo(before);
		return true;
	}

	/** The drag the polygon's face is moved in, its start on screen and the vertices at its start. */
	private ItemSelection faceDragSelection;
	private int faceDragX, faceDragY;
	private List<PointF3> faceDragPoints;

	/** Drags the whole polygon along its plane by the pointer's move since the drag started; true when it moved. */
	public boolean onFaceDrag(ConstraintDrawer drawer, Picture pic, ItemSelection selection, int x, int y,
			PointD3 location, boolean flip, Item2 item) {
		if (selection == null || isBusy())
			return false;
		PointF3 from = planePointAt(pic, selection.startX, selection.startY), to = planePointAt(pic, x, y);
		if (from == null || to == null)
			return false;
		// Start positions are taken again when a new drag begins or the vertex count changed. Each
		// move is then applied from the start positions, not added to the last move, so errors
		// don't build up.
		if (selection != faceDragSelection || selection.startX != faceDragX || selection.startY != faceDragY
				|| faceDragPoints == null || faceDragPoints.size() != points.size()) {
			faceDragSelection = selection;
			faceDragX = selection.startX;
			faceDragY = selection.startY;
			faceDragPoints = getPoints(false);
		}
		PointList<PointF3> before = snapshotPoints(false);
		for (int i = 0; i < points.size(); i++) {
			PointF3 p = points.get(i), q = faceDragPoints.get(i);
			p.set(q.x + to.x - from.x, q.y + to.y - from.y, q.z + to.z - from.z);
			editor.movePoint(i, new PointD3(p));
		}
		recordUndo(before);
		return true;
	}

	/** The point of the plane (in its frame) under the screen point; null when the view ray misses the plane. */
	private PointF3 planePointAt(Picture pic, int x, int y) {
		Projection r = new Projection(pic, null, new app.math.PointD2(x, y), getProject());
		if (r.startWorld == null || r.startEye == null)
			return null;
		app.math.Matrix4 inv = getInverseMatrix();
		PointF3 o = new PointF3(r.startWorld);
		inv.transform(o);
		app.math.Vec3f d = new app.math.Vec3f(r.startEye);
		inv.transform(d);
		Vec3d n = getNormal();
		PointD3 c = getOrigin();
		// A ray parallel to the plane (direction perpendicular to the normal) has no crossing
		// point.
		double denom = d.x * n.x + d.y * n.y + d.z * n.z;
		if (Math.abs(denom) < 1e-12)
			return null;
		// t is the distance along the ray to the plane through the frame's origin, solved from (o
		// + t d - c) · n = 0.
		double t = ((c.x - o.x) * n.x + (c.y - o.y) * n.y + (c.z - o.z) * n.z) / denom;
		return new PointF3((float) (o.x + t * d.x), (float) (o.y + t * d.y), (float) (o.z + t * d.z));
	}

	/** Removes the vertex, unless the plane is locked or would keep too few; the change can be undone. */
	public void deleteVertex(ConstraintDrawer drawer, int index, boolean notify) {
		// A closed polygon keeps at least three vertices and a line at least two.
		if (isBusy() || index < 0 || index >= points.size() || points.size() <= (isClosed() ? 3 : 2))
			return;
		PointList<PointF3> before = snapshotPoints(false);
		points.remove(index);
		resetGeometry();
		// The undo record and the notification both depend on notify.
		fireValueChanged(ItemKey.VERTEX_TABLE, before, true, notify, notify);
	}

	/** Removes the element: the plane's elements are its vertices. */
	public void deleteElement(ConstraintDrawer drawer, int index, boolean notify) {
		deleteVertex(drawer, toPointIndex(index), notify);
	}

	/** Draws the plane's outline, in its colour, into the 2D view, then its overlay. */
	public void paint2d(Picture pic, java.awt.Graphics2D g) {
		List<PointD3> ring = worldPoints();
		int n = ring.size(), segments = isClosed() ? n : n - 1;
		for (int i = 0; i < segments && n > 1; i++)
			EnvironmentUtil.drawLine(ring.get(i), ring.get((i + 1) % n), 0.01, getColor(), pic, g);
		paintOverlay(pic, g);
	}

	/** Draws the handles over the plane: its vertices, the selected one larger, while they are shown. */
	public void paintOverlay(Picture pic, java.awt.Graphics2D g) {
		if (!showsVertices())
			return;
		List<PointD3> ring = worldPoints();
		for (int i = 0; i < ring.size(); i++) {
			boolean sel = i == getSelectedIndex();
			EnvironmentUtil.drawMarker(ring.get(i), sel ? 12 : 6, pic, g, java.awt.Color.WHITE, getColor(), true, true,
					sel ? MarkerStyle.SELECTED : MarkerStyle.NORMAL);
		}
	}

	/** The kind of gizmo the plane is moved with: none while locked, a frame gizmo for a rectangle, else a free one. */
	public int getGizmoType() {
		return isLocked() ? -1 : getType() == TYPE_RECTANGLE ? 2 : 11;
	}

	public app.math.Matrix4 getGizmoMatrix() {
		return getPlacementMatrix();
	}

	/** The lines shown about the plane: its number of vertices and its area. */
	public List<String> getInfoLines() {
		List<String> lines = new ArrayList<>();
		// Locale.US keeps the decimal point a dot whatever the default locale.
		lines.add(String.format(java.util.Locale.US, "%d / %.3f", getPointCount(), getArea()));
		return lines;
	}

	/** The extent of the vertices along the frame's x axis, scaled unless {@code unscaled}. */
	public double getWidth(boolean unscaled) {
		return extent(getXAxis(), unscaled);
	}

	/** The extent of the vertices along the frame's y axis, scaled unless {@code unscaled}. */
	public double getLength(boolean unscaled) {
		return extent((basePlane != null ? basePlane : frame).getYAxis(), unscaled);
	}

	private Vec3d getXAxis() {
		return (basePlane != null ? basePlane : frame).getXAxis();
	}

	private double extent(Vec3d axis, boolean unscaled) {
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (PointF3 p : points) {
			double d = p.x * axis.x + p.y * axis.y + p.z * axis.z;
			min = Math.min(min, d);
			max = Math.max(max, d);
		}
		// Without vertices, the extent is 0 instead of the difference of the two infinities.
		return points.isEmpty() ? 0 : (max - min) * (unscaled ? 1 : getScale());
	}

	/** The scene the plane belongs to: the nearest parent that is one; null for none. */
	public Scene2 getOwnerScene() {
		for (Node4 n = getParentNode(); n != null; n = n.getParentNode())
			if (n instanceof Scene2)
				return (Scene2) n;
		return null;
	}

	/** Writes the kind of list and the vertices. */
	public void write(WriterOptions options) {
		try {
			java.io.DataOutputStream out = options.getOutput();
			// The layout is type, count, then x, y, z as floats per vertex. read must take them in
			// the same order.
			out.writeInt(type);
			out.writeInt(points.size());
			for (PointF3 p : points) {
				out.writeFloat(p.x);
				out.writeFloat(p.y);
				out.writeFloat(p.z);
			}
		} catch (java.io.IOException e) {
			Log.LOGGER.error(Log.format(e));
		}
	}

	/** Reads what {@link #write} wrote; false when it can't be read. */
	public boolean read(java.io.DataInputStream in, String version, String typeName) {
		try {
			int kind = in.readInt();
			int n = in.readInt();
			List<PointF3> read = new ArrayList<>(n);
			for (int i = 0; i < n; i++)
				read.add(new PointF3(in.readFloat(), in.readFloat(), in.readFloat()));
			// setPoints resets the type and builds the frame from the vertices, so the stored kind
			// is restored after it.
			setPoints(read);
			type = kind;
			if (kind == TYPE_POLYGON)
				basePlane = frame;
			resetGeometry();
			return true;
		} catch (java.io.IOException e) {
			Log.LOGGER.debug(Log.format(e));
			return false;
		}
	}

	public Appearance2 getTexture() {
		return texture;
	}

	public void setTexture(Appearance2 texture) {
		this.texture = texture;
	}

	/** The plane as a mesh of one face (its polygon), in its frame with the offset matrix. */
	public Bundle exportMesh(boolean lod1, boolean textured, double scale, int colorIndex, double shininess,
			boolean transformed, boolean twoSided) {
		if (!isClosed() || points.size() < 3)
			return null;
		Bundle bundle = new Bundle(null);
		bundle.points = new PointD3[points.size()];
		for (int i = 0; i < points.size(); i++)
			bundle.points[i] = new PointD3(points.get(i));
		bundle.setMatrix(new app.math.Matrix4Store(getOffsetMatrix()));
		Mesh mesh = new Mesh("");
		FaceIndices face = new FaceIndices();
		for (int i = 0; i < points.size(); i++)
			face.addVertexIndex(i);
		mesh.addItem(face);
		bundle.meshes.add(mesh);
		if (textured)
			bundle.addFace(face, getView(), texture != null ? texture.getName() : "", "", 0, AppController.getColors(),
					true, scale, shininess, colorIndex, twoSided, getColor());
		bundle.finish();
		return bundle;
	}

	/** Whether the plane can be exported: when it has enough vertices. */
	public boolean isExportable() {
		return isValid();
	}

	public boolean isPrintable() {
		return isValid();
	}

	public boolean isSerializable() {
		return true;
	}

	/** The size of the binary form: the u, v of each vertex as floats. */
	public int getBinarySize() {
		// Each vertex takes two 4-byte floats, so 4 vertices need 32 bytes.
		return 8 * points.size();
	}

	/** Writes the u, v of the vertices in the polygon's frame; false when they don't fit or form no outline. */
	public boolean writeBinary(java.nio.ByteBuffer out) {
		return PolygonPixelSource.decodeBuffer(out, points);
	}

	/** The matrix the texture is laid with on the plane, from its frame; the geometry is made again. */
	private app.math.Matrix4 texturePlacement = identity();

	public void applyTransform(app.math.Matrix4 placement) {
		texturePlacement.set(placement);
		refreshGeometry();
	}

	public app.math.Matrix4 getTexturePlacement() {
		return texturePlacement;
	}

	/** A plane holds no other nodes. */
	public boolean isContainer() {
		return false;
	}
}
