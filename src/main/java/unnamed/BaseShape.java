package unnamed;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Vector3f;

/**
 * A solid shape drawn around a centre and sized by one half size (its radius): the local matrix
 * places it, {@link #halfSize} (in the shape's own units) sizes it. Keeps its bounds in its own
 * and in model coordinates, the handle being dragged, the shape's attributes and its radius as a
 * property; subclasses say how they are placed with the mouse, drawn, picked and measured.
 */
public abstract class BaseShape extends Element4 {

	/** Half the size of the shape (its radius), in the shape's own units. */
	protected float halfSize;
	/** Whether a size was given to the shape. */
	protected boolean sizeSet;
	/** The bounds in the shape's own coordinates and in model coordinates. */
	protected BoundingBox2 localBounds = new BoundingBox2(), worldBounds = new BoundingBox2();
	/** How far (model units) from the shape a click still picks it. */
	protected float pickRadius;
	/** Creation state: 2 once the shape is placed. */
	protected int state;
	/** The name of the frame the shape's saved coordinates refer to. */
	protected String reference;

	/**
	 * -1 while no handle is being dragged.
	 */
	private int activeHandle = -1;
	/**
	 * Holds only non-string values; string values go to the attributes of the base class, so a key
	 * lives in one store at a time.
	 */
	private final Map<String, Object> shapeAttributes = new LinkedHashMap<>();
	/**
	 * A key with no point falls back to the centre in getAxisPoint.
	 */
	private final Map<AxisKey, PointF3> axisPoints = new EnumMap<>(AxisKey.class);
	private boolean ambient = true, diffuse = true;

	public BaseShape() {
	}

	public BaseShape(AppContext3 context, Settings settings) {
		super(context, settings);
	}

	// ---- placing and sizing

	public void setMatrix(Matrix4 m) {
		setLocalMatrix(m == null ? null : new Matrix4(m));
	}

	public void setMatrix(Matrix4Store m) {
		setMatrix(m == null ? null : new Matrix4(m));
	}

	public Matrix4 getInverseMatrix() {
		return ArrayUtils.invert(getLocalMatrix());
	}

	/** The scale of the local matrix: model units per unit of the shape. */
	public float getUnitScale() {
		float s = getLocalMatrix().getScale();
		// A zero or negative scale counts as 1, so resize and getSizeZ never divide by zero or
		// flip the size's sign.
		return s > 0 ? s : 1f;
	}

	/** The centre: the origin of the local matrix, in model coordinates. */
	public PointF3 getCenter() {
		Vector3f t = new Vector3f();
		getLocalMatrix().get(t);
		return new PointF3(t.x, t.y, t.z);
	}

	public void setCenter(PointF3 center) {
		if (center == null)
			return;
		// Only the translation changes; the rotation and scale of the local matrix are kept.
		Matrix4 m = new Matrix4(getLocalMatrix());
		m.setTranslation(new Vector3f(center.x, center.y, center.z));
		setMatrix(m);
		// The bounds follow the new matrix, so they are rebuilt after it is set.
		updateBounds();
	}

	/** Puts the centre at the point, given in the coordinates of the project of the settings. */
	public void place(PointD3 p, Settings frame, boolean notify) {
		if (p == null)
			return;
		// A null frame, or the shape's own settings, means the point is already in the shape's
		// coordinates and is used as given.
		PointD3 q = frame == null || frame == getOwnSettings() ? p : Session2.convertPoint(p, frame, getOwnSettings());
		setCenter(new PointF3(q));
		if (notify)
			fireChanged();
	}

	public void setCenter(PointF3 center, Settings frame, boolean notify) {
		if (center != null)
			place(new PointD3(center), frame, notify);
	}

	public void setCenter(PointD3 center, Settings frame, boolean notify) {
		if (center != null)
			place(center, frame, notify);
	}

	public void setLocation(float x, float y, float z) {
		setCenter(new PointF3(x, y, z));
	}

	public void moveTo(PointD3 p) {
		if (p != null)
			setCenter(new PointF3(p));
	}

	public void placeAt(PointF3 p) {
		setCenter(p);
	}

	/** A point the axes of the shape are drawn or turned around. */
	public void setAxisPoint(AxisKey key, PointF3 point) {
		if (point == null)
			axisPoints.remove(key);
		else
			axisPoints.put(key, new PointF3(point));
	}

	public PointF3 getAxisPoint(AxisKey key) {
		PointF3 p = axisPoints.get(key);
		// A copy, so callers can't move the stored point.
		return p != null ? new PointF3(p) : getCenter();
	}

	/** The half size in the shape's own units (relative) or in model units. */
	public float getSizeZ(boolean relative) {
		return relative ? halfSize : halfSize * getUnitScale();
	}

	/** Sets the half size, in the shape's own units (relative) or in model units, without telling anyone. */
	public void resize(double size, boolean relative) {
		// With a unit scale of 2, a size of 10 model units gives a half size of 5.
		halfSize = (float) (relative ? size : size / getUnitScale());
		sizeSet = true;
	}

	/** Sets the half size (see {@link #resize}), then the bounds, and tells the listeners. */
	public void setMeasure(double size, boolean relative) {
		// Taken before resize so the listeners get the value before the change.
		float previous = halfSize;
		resize(size, relative);
		updateBounds();
		fireMeasureChange(SphereProperty.RADIUS, new FileCell<>(LengthUnit.PIVOT, previous));
		fireChanged();
	}

	/** Builds the shape's bounds and geometry once it is set up. */
	public void initialize() {
		updateBounds();
		refreshGeometry();
	}

	/** Takes the placing and sizing done: builds the shape and tells the listeners. */
	public void commit() {
		initialize();
		fireChanged();
	}

	/** The half size (radius), in the shape's own units (relative) or in model units. */
	public float measure(boolean relative) {
		return getSizeZ(relative);
	}

	/** Distance from the surface, negative inside: the shape's own distance. */
	@Override
	public double signedDistance(double x, double y, double z) {
		return distanceTo(x, y, z);
	}

	public double signedDistance(PointD3 p) {
		return distanceTo(p.x, p.y, p.z);
	}

	/** Places the centre at the point (in the coordinates of the project of the settings), then builds the shape. */
	public void initialize(PointD3 origin, Settings frame, boolean notify) {
		// Placed without notice, so listeners hear of the shape once, after it is built.
		place(origin, frame, false);
		initialize();
		if (notify)
			fireChanged();
	}

	/** How a filter made from the shape acts: a closed shape keeps what lies inside it, an open one nothing. */
	public CollisionMode getShapeKey() {
		return isClosed() ? CollisionMode.ISOLATE : CollisionMode.NONE;
	}

	public abstract double getArea(boolean relative);

	// ---- events

	public void fireChanged() {
		fireChangeWithData(ChangeKind.RECALCULATE_SHAPE, true, this);
	}

	protected void notifyBoundsChanged() {
		fireChangeWithData(ChangeKind.MATRIX_MODIFIED, true, this);
	}

	/** Tells the observers of the property that it changed from the previous value; marks the shape changed. */
	public void firePropertyChange(Key key, Object previous, boolean notify, boolean relative, boolean undoable) {
		// The shape is marked changed whether or not observers are told.
		setDirty(true);
		if (notify)
			notifyPropertyChanged(key, previous);
	}

	protected void fireMeasureChange(Key key, FileCell previous) {
		notifyPropertyChanged(key, previous);
	}

	// ---- properties

	public Stream<Key> getPropertyKeys() {
		return Stream.concat(streamProperties(), Stream.of(SphereProperty.values()));
	}

	/** The label of each property, as the property tells it. */
	public Map<Key, String> getPropertyLabels() {
		Map<Key, String> labels = new LinkedHashMap<>();
		getPropertyKeys().forEach(k -> labels.put(k, k.getLabel().toString()));
		return labels;
	}

	public Map<Key, String> getPropertyDescriptions() {
		Map<Key, String> props = new LinkedHashMap<>();
		addDescriptions(props, new Key[] { SphereProperty.RADIUS });
		return props;
	}

	protected void addDescriptions(Map<Key, String> props, Key[] keys) {
		for (Key k : keys)
			addDescription(k, props);
	}

	/** The description of the property: the text under its label's key with ".description". */
	protected void addDescription(Key key, Map<Key, String> props) {
		props.put(key, new LocalizedText("property." + key.name().toLowerCase() + ".description").toString());
	}

	public AccessMode getAccessMode(Key prop, Object newValue) {
		// The area follows from the radius, so it is read-only even on an unlocked shape.
		if (prop.unwrap(SphereProperty.class) == SphereProperty.AREA)
			return AccessMode.READ_ONLY;
		return isLocked() ? AccessMode.READ_ONLY : AccessMode.ENABLED;
	}

	public Object getPropertyValue(Key prop) {
		SphereProperty p = prop.unwrap(SphereProperty.class);
		if (p == SphereProperty.RADIUS)
			return new FileCell<>(LengthUnit.PIVOT, getSizeZ(false));
		if (p == SphereProperty.AREA)
			return new FileCell<>(AreaUnit.PIVOT, getArea(false));
		return getProperty(prop);
	}

	/** Sets a property; a radius is given as a length ({@link FileCell}) or a plain number in model units. */
	public boolean setPropertyValue(Key prop, Object value, boolean relative) {
		SphereProperty p = prop.unwrap(SphereProperty.class);
		// Properties other than the shape's own go the generic way.
		if (p == null)
			return applyProperty(prop, value, true);
		// Only the radius is written here, and only while the shape is not locked.
		if (p != SphereProperty.RADIUS || getAccessMode(prop, value) != AccessMode.ENABLED)
			return false;
		// Read before the change so observers get the old radius.
		Object previous = getPropertyValue(prop);
		double r;
		// A length is taken in metres and a plain number as it is. Any other type leaves the shape
		// unchanged and returns false.
		if (value instanceof FileCell && ((FileCell<?>) value).hasDimension(Dimension2.LENGTH))
			r = ((FileCell<?>) value).valueIn(LengthUnit.METRE).doubleValue();
		else if (value instanceof Number)
			r = ((Number) value).doubleValue();
		else
			return false;
		setMeasure(r, relative);
		firePropertyChange(prop, previous, true, relative, true);
		return true;
	}

	// ---- attributes and style

	public Object getAttribute(String key) {
		Object value = shapeAttributes.get(key);
		// The shape's own entry first, then the base class's attribute.
		return value != null ? value : getAttributeValue(key);
	}

	public void setAttribute(String key, Object value, boolean notify) {
		// A null or string value is handed to the base class, and any non-string entry under the
		// key is dropped.
		if (value == null || value instanceof String) {
			setAttribute(key, (String) value, notify);
			shapeAttributes.remove(key);
			return;
		}
		shapeAttributes.put(key, value);
		if (notify)
			fireChanged();
	}

	public void removeAttribute(String key, boolean notify) {
		shapeAttributes.remove(key);
		// Cleared from both stores.
		setAttribute(key, (String) null, notify);
	}

	public boolean hasAmbient() {
		return ambient;
	}

	public boolean hasDiffuse() {
		return diffuse;
	}

	public void setLighting(boolean ambient, boolean diffuse) {
		this.ambient = ambient;
		this.diffuse = diffuse;
	}

	/** The style the shape is drawn in, in a view of the kind. */
	public HandleStyle getViewStyle(Filter5 view) {
		return isSelected(view, false, true) ? HandleStyle.SELECTED : HandleStyle.UNSELECTED;
	}

	/** Whether the shape is selected (or, unless strict, flagged), and shown in the view when asked. */
	public boolean isSelected(Filter5 view, boolean strict, boolean shownOnly) {
		boolean selected = isSelected() || (!strict && isFlagged());
		// A null view applies no view filter.
		return selected && (!shownOnly || view == null || acceptsFilter(view));
	}

	/** The groups of the project the shape belongs to. */
	public ConfigProvider getModel() {
		return getSettings();
	}

	// ---- handles and drawing

	public int getActiveHandle() {
		return activeHandle;
	}

	public void setActiveHandle(int index) {
		activeHandle = index;
	}

	/** The centre of the shape in model coordinates, where picking rays are tested against it. */
	public PointD3 getPickOwner() {
		return new PointD3(getCenter());
	}

	/** The point (model coordinates) written in the frame of the matrix, with a label when one is given. */
	protected String formatPoint(PointF3 p, Matrix4Store frame, String label) {
		return ExportUtils.formatPoint(new PointD3(p), getOwnSettings(), frame, label);
	}

	/** Draws the pick range around the centre. */
	protected void paintDebug(Picture picture, Graphics2D g) {
		if (!hasValidRadius())
			return;
		PointD2 c = picture.toScreen(Project2.toWorld(getCenter(), getOwnSettings()));
		PointF3 edge = getCenter();
		// getCenter returns a new point, so moving this edge point leaves the shape where it is.
		edge.x += pickRadius;
		PointD2 e = picture.toScreen(Project2.toWorld(edge, getOwnSettings()));
		if (Double.isNaN(c.x) || Double.isNaN(e.x))
			return;
		// The pick radius in pixels: the screen distance between the centre and a point pickRadius
		// along x. A NaN coordinate above skips the drawing.
		int r = (int) Math.round(Math.hypot(e.x - c.x, e.y - c.y));
		g.setColor(Color.MAGENTA);
		g.drawOval((int) c.x - r, (int) c.y - r, 2 * r, 2 * r);
	}

	/** Draws the shape's name next to its centre when names are shown. */
	protected void paintDecorations(Picture picture, Graphics2D g) {
		if (!isNameShown() || !isVisible() || !hasValidRadius())
			return;
		EnvironmentUtil.drawLabel(Project2.toWorld(getCenter(), getOwnSettings()), getName(), true, false,
				Color.WHITE, getColor(), 8, 0, 2, null, picture, g, true);
	}

	/** Ends the creation of the shape: it is placed and sized. */
	public void createItem() {
		// 2 marks the shape as placed.
		state = 2;
		setCreateMode(-1);
		setCreated(new java.util.Date());
		fireChangeWithData(ChangeKind.CREATE_MODE_TERMINATED, true, this);
	}

	/** The shape's box: its bounds in its own coordinates. */
	@Override
	public BoundingBox2 getBoundingBox() {
		// A copy, so callers can't change the shape's bounds.
		return localBounds.copy();
	}

	// ---- as a region (see {@link Node4#asMarker()})

	@Override
	public boolean contains(double x, double y, double z) {
		return containsPoint(x, y, z);
	}

	/** Distance from the point outside the shape, 0 inside. */
	@Override
	public double distance(double x, double y, double z) {
		// Inside points have a negative signed distance, clamped here to 0.
		return Math.max(0, distanceTo(x, y, z));
	}

	@Override
	public boolean intersects(BoundingBox2 box) {
		return intersectsBox(box);
	}

	// ---- what each shape tells

	public abstract boolean isClosed();

	/** How many creation points were placed so far. */
	public abstract int getPlacementStage();

	public abstract boolean isEditableOffset();

	public abstract boolean hasValidRadius();

	/** Reads the shape from the key-value text of an old file; false when some key is unknown. */
	public abstract boolean parseProperties(String data);

	public abstract double computeVolume();

	public abstract void onCreateClick(ConstraintDrawer drawing, Picture picture, PointD3 pWorld, Vec3d v, Item2 item,
			boolean rightClick);

	public abstract void handleSelection(ConstraintDrawer drawer, Picture picture, PointD3 pWorld, int targetIndx,
			Item2 item, boolean rightClick);

	public abstract void applyState(Object ev, Context2 context);

	public abstract PointF3 getHandlePoint(int handleIndex, boolean recalc);

	public abstract float getScale();

	public abstract Object getHandleList();

	public abstract BranchGroup buildBranchGroup(Picture picture);

	public abstract void paintOverlay(Picture picture, Graphics2D g);

	public abstract void applyProperties(List<String> lines, Context2 context);

	public abstract List<String> getInfoLines();

	public abstract boolean canEditInPlace();

	public abstract boolean isIncomplete(ConstraintDrawer drawing, Picture picture);

	public abstract boolean handleTextCommand(String text, ConstraintDrawer drawing, Picture picture,
			ItemSelection sp, int targetIndx, int event, PointD3 pWorld, boolean rightClick, Item2 item);

	public abstract boolean mousePressed(ConstraintDrawer drawing, Picture picture, ItemSelection sp, int targetIndx,
			int clicks, PointD3 pWorld, boolean show, Item2 item);

	public abstract boolean mouseReleased(ConstraintDrawer drawing, Picture picture, ItemSelection sp, int targetIndx,
			int event, PointD3 pWorld, boolean show, Item2 item);

	public abstract boolean mouseDragged(ConstraintDrawer drawing, Picture picture, ItemSelection sp, int targetIndx,
			int clicks, PointD3 pWorld, boolean show, Item2 item);

	public abstract boolean containsPoint(double x, double y, double z);

	/** Signed distance (model units) from the shape's surface, negative inside. */
	public abstract double distanceTo(double x, double y, double z);

	public abstract VertexSink intersectRay(PointD3 rayOrigin, Vec3d rayDirection);

	/** The point where the ray meets the shape's surface, null for none. */
	@Override
	public VertexSink intersect(PointD3 origin, Vec3d direction) {
		return intersectRay(origin, direction);
	}

	public abstract boolean intersectsBox(BoundingBox2 bb);

	/** The lines describing the shape in an export, lengths in the given frame. */
	public abstract List<String> describe(Matrix4Store mlg, String typeName, String ties);

	public abstract int getHandleCount();

	public abstract int pickVertex(int x, int y, Picture picture, PointD3 pWorld, double pixelRange);

	/** The shape's unit mesh placed and scaled as the shape. */
	public abstract Bundle getUnitMesh();

	public abstract Bundle createMesh(boolean t2, boolean applyRotation, double tagLength, int projAxis1,
			double tScale, boolean nodePtOnly, boolean ptToPtTag);

	public abstract boolean hasFill();

	public abstract boolean isScalable();

	public abstract boolean isResizable();

	public abstract boolean isOrientable();

	public abstract SolverBase buildCollisionShape(List<AbstractIndex> colliderList, List<AbstractTool> annotators,
			boolean worldView, int superSampling, Map<OctreeNode2, OctreeNode2> nodes, int splitValue);
}
