package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.jogamp.vecmath.Vector3f;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3f;

import org.jetbrains.annotations.NotNull;

/**
 * A primitive solid (elbow, ...) made from a few parameters in its own frame: the frame is the
 * object's transform, whose scale brings the parameters to model units. The shape keeps its
 * bounds in its frame ({@link #localBounds}) and in the model ({@link #worldBounds}).
 */
public abstract class PrimitiveShape extends Node4 {

	/** Bounds of the generated geometry, in the shape's frame and in model coordinates. */
	protected BoundingBox2 localBounds = new BoundingBox2(), worldBounds = new BoundingBox2();
	/** Whether the shape shows its tooltip. */
	protected boolean tooltip;
	/** State bits of the shape; 0 for a shape just made. */
	protected long state;
	/**
	 * False for a new shape. resetType sets it back to false.
	 */
	private boolean composite;

	public PrimitiveShape() {
	}

	public PrimitiveShape(AppContext3 context, Settings settings) {
		super(context, settings);
	}

	// ---- scale

	/** The scale of the shape's transform (1 without one). */
	public float getScale() {
		Matrix4Store t = getTransform();
		// A missing transform or a scale of 0 or less counts as 1, so lengths are never zeroed or
		// flipped in sign.
		float s = t == null ? 1f : (float) t.getScale();
		return s > 0 ? s : 1f;
	}

	/** The length as stored when {@code withScale}, else in model units. */
	protected float scaledValue(float value, boolean withScale) {
		// For example, a stored length of 2 with scale 0.5 gives 1 in model units.
		return withScale ? value : value * getScale();
	}

	/** A copy of the point, scaled to model units unless {@code withScale}. */
	protected PointF3 scaledPoint(PointF3 p, boolean withScale) {
		if (p == null)
			return null;
		// Works on a copy, so the caller's point is never scaled.
		PointF3 q = new PointF3(p);
		if (!withScale)
			q.scale(getScale());
		return q;
	}

	/** A copy of the direction; a scale does not turn it. */
	protected Vec3f scaledVector(Vec3f v, boolean withScale) {
		return v == null ? null : new Vec3f(v);
	}

	// ---- transforms

	/** The transform as a float matrix (identity without one). */
	public Matrix4 getModelTransform() {
		Matrix4Store t = getTransform();
		// A new matrix is returned each time. getOriginTransform relies on this when it multiplies
		// the result in place.
		if (t != null)
			return new Matrix4(t);
		Matrix4 m = new Matrix4();
		m.setIdentity();
		return m;
	}

	/** The turn from the frame the primitive is made in to the frame it is exported in; none here. */
	protected Matrix4 getBaseTransform() {
		// Subclasses that are made in a turned frame return that turn. Null means none.
		return null;
	}

	/** The frame the shape is exported in: its transform followed by its base turn. */
	public Matrix4 getOriginTransform() {
		Matrix4 m = getModelTransform();
		Matrix4 base = getBaseTransform();
		if (base != null)
			m.mul(base);
		return m;
	}

	/** The origin of the frame, written in the scene frame. */
	protected String formatOrigin(Matrix4 frame, Matrix4Store toScene, String label) {
		Vector3f t = new Vector3f();
		frame.get(t);
		return ExportUtils.formatPoint(new PointD3(t.x, t.y, t.z), getOwnSettings(), toScene, label);
	}

	/** The axes of the export frame, written in the scene frame. */
	protected String formatAxes(Matrix4Store toScene) {
		Matrix4Store chain = MatrixUtil.composeAll(new Object[] { toScene, getOriginTransform() });
		return TransformUtils.format(new Matrix4(chain), true, false);
	}

	// ---- state and changes

	/** The generated geometry is out of date. */
	protected void markDirty() {
		// The dirty flag stays set until updateBuffers rebuilds the geometry.
		setDirty(true);
		invalidate();
	}

	/** The drawn edges follow the geometry; observers hear of it when asked. */
	protected void updateEdges(boolean notify) {
		invalidateBounds();
		if (notify)
			fireChange(ChangeKind.RECALCULATE_SHAPE, true);
	}

	/** The 3D buffers are made again from the geometry. */
	protected void updateBuffers() {
		// If refreshGeometry throws, the flag stays set, so the rebuild happens again on the next
		// try.
		refreshGeometry();
		setDirty(false);
	}

	protected void setState(long state, boolean notify) {
		// The state is stored even when no one is told.
		this.state = state;
		if (notify)
			fireChange(ChangeKind.ITEM_MODIFIED, true);
	}

	/** The value under the key changed from the previous one; its dependent values follow. */
	protected void invalidate(Key key, Object previous) {
		invalidate();
		notifyPropertyChanged(key, previous);
	}

	/** Tells of a changed property: marks the shape out of date, and tells the observers when asked. */
	protected void notifyChange(Key key, Object previous, boolean dirty, boolean notify, boolean undoable) {
		// dirty and notify are independent: a change can be marked without telling anyone, or told
		// without being marked.
		if (dirty)
			markDirty();
		if (notify)
			notifyPropertyChanged(key, previous);
	}

	/** A change every observer hears of, whatever it watches. */
	protected void fireGenericChange(boolean notify) {
		// Unlike updateEdges, the caller's notify is passed on as it is.
		fireChange(ChangeKind.ITEM_MODIFIED, notify);
	}

	public boolean isComposite() {
		return composite;
	}

	protected void setTypeFlag(boolean composite) {
		this.composite = composite;
	}

	/** Makes the shape a single primitive again. */
	public void resetType() {
		setTypeFlag(false);
	}

	public void setTooltip(boolean tooltip) {
		this.tooltip = tooltip;
	}

	// ---- properties

	public Stream<Key> keys() {
		return streamProperties();
	}

	/** The key and its value as one line under the header. */
	@Deprecated
	public String formatKey(Key key, Header header) {
		return header.format(key.toString(), formatValue(key));
	}

	/** The value of the key as text; points and directions as their three coordinates. */
	protected String formatValue(Key key) {
		// A missing value comes out as the text "null".
		Object v = getValue(key);
		if (v instanceof PointF3) {
			PointF3 p = (PointF3) v;
			return CollectionUtils.formatPoint(p.x, p.y, p.z, null);
		}
		if (v instanceof Vec3f) {
			Vec3f d = (Vec3f) v;
			return CollectionUtils.formatPoint(d.x, d.y, d.z, null);
		}
		return Objects.toString(v);
	}

	public AccessMode getAccessMode(Key key, Object value) {
		// Neither the key nor the value is consulted. Every key follows the shape's read-only
		// state.
		return isReadOnly() ? AccessMode.READ_ONLY : AccessMode.ENABLED;
	}

	/** The label of each key, as the key tells it. */
	public Map<Key, String> getLabels() {
		Map<Key, String> labels = new LinkedHashMap<>();
		// Keeps the order of keys(). A key with no label makes this throw.
		keys().forEach(k -> labels.put(k, k.getLabel().toString()));
		return labels;
	}

	/** The keys edited with a widget, each with its label. */
	public Map<Key, String> getWidgets() {
		// Empty by default. Subclasses fill it through addWidget.
		return new LinkedHashMap<>();
	}

	protected void addWidget(Key key, Map<Key, String> widgets) {
		// Adding the same key again replaces its label.
		widgets.put(key, key.getLabel().toString());
	}

	// ---- drawing

	/** Draws the shape's name next to its origin when names are shown. */
	public void paint(Picture picture, Graphics2D g) {
		// Nothing is drawn for a hidden shape or when names are off.
		if (!isNameShown() || !isVisible())
			return;
		Vector3f t = new Vector3f();
		// The label sits at the transform's origin, not at the centre of the bounds.
		getModelTransform().get(t);
		EnvironmentUtil.drawLabel(Project2.toWorld(new PointF3(t.x, t.y, t.z), getOwnSettings()), getName(), true, false,
				Color.WHITE, getColor(), 8, 0, 2, null, picture, g, true);
	}

	// ---- what each primitive tells

	public abstract PointF3 getVertex(int index, boolean withScale);

	public abstract void updateGeometry();

	/** The parameters the generated mesh depends on: equal keys, equal meshes. */
	public abstract Object getShapeKey();

	public abstract PointF3[] getVertices(int quality, boolean withScale);

	public abstract ArrayList<PointF3> getVertexList(int quality, boolean withScale);

	public abstract float getBoundingSize();

	public abstract void load(List<String> lines, Context2 context);

	public abstract boolean canEdit(ConstraintDrawer drawer, Picture picture);

	public abstract int getFaceCount1();

	public abstract int getFaceCount2();

	public abstract int getProfileCount1();

	public abstract int getProfileCount2();

	public abstract List<String> exportLines(Matrix4Store toScene, String layerName, String mapping);

	public abstract MeshData buildMesh(boolean smooth, boolean optimize, double tolerance, int quality, double maxAngle,
			boolean withNormals, boolean withTexture);

	public abstract boolean hasVolume();

	public abstract int getCategory();

	public abstract List<String> getFormulas();

	public abstract void write(@NotNull WriterOptions options);

	public abstract boolean read(DataInputStream input, String appName, String format);

	/** The number of 4-byte values {@link #writeStruct} puts. */
	public abstract int getStructSize();

	/**
	 * The buffer needs room for getStructSize() values of 4 bytes each. For example, 12 values
	 * need 48 bytes.
	 */
	public abstract boolean writeStruct(ByteBuffer buffer);

	public abstract double getRawArea();

	public abstract double getRawVolume();
}
