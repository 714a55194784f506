package unnamed;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Vector3d;

/**
 * A solid turned around the local z axis, sized by a radius and a height (in the shape's own units) and
 * placed in the model by its own matrix, whose scale gives model units per shape unit. Keeps its bounds in
 * its own and in model coordinates and caches the geometry built from them; subclasses say how the bounds,
 * the geometry and the distances are worked out.
 */
public abstract class RadialShape {
    /** The radius and the height set by {@link #applyDefaults()}. */
    public static final float DEFAULT_RADIUS = 1f, DEFAULT_HEIGHT = 1f;

    /** The keys of the shape's dimensions. */
    public enum Dimension implements Key { RADIUS, HEIGHT }

    protected float radius = DEFAULT_RADIUS;
    protected float height = DEFAULT_HEIGHT;
    protected double surfaceArea;
    protected double horizontalCrossSectionArea;
    /** The bounds in the shape's own coordinates and in model coordinates. */
    protected BoundingBox2 localBounds, worldBounds;
    /** How far around the shape (model units) it is still picked and drawn. */
    protected float boundingExtent;
    protected final AppContext3 appContext;
    protected final Settings settings;

    private Matrix4 transform;
    private long modified;
    private Object geometry;

    /**
     * Leaves the context and the settings null.
     */
    protected RadialShape() {
        this(null, null);
    }

    protected RadialShape(final AppContext3 appContext, final Settings settings) {
        this.appContext = appContext;
        this.settings = settings;
    }

    public abstract int getTypeId();

    public abstract String getTypeName();

    public abstract int getCategoryId();

    public abstract int getKindId();

    /** Works out {@link #localBounds}, {@link #worldBounds} and {@link #boundingExtent} from the dimensions and the matrix. */
    public abstract void updateBounds();

    /** Builds the geometry drawn for the shape. */
    public abstract Object createGeometry();

    /** Distance (model units) from the point to the shape's surface, 0 inside. */
    public abstract double distanceToSurface(double x, double y, double z);

    public abstract boolean contains(double x, double y, double z);

    /** Writes the dimensions that tell this kind of shape. */
    public abstract boolean writeParameters(ByteBuffer buffer);

    /** Starts the shape unplaced, with the given modification time; notify updates the bounds at once. */
    protected void initState(final long time, final boolean notify) {
        transform = null;
        modified = time;
        localBounds = worldBounds = null;
        geometry = null;
        // updateBounds is abstract and runs here with no matrix set, so subclasses must handle a
        // null transform.
        if (notify) {
            updateBounds();
        }
    }

    /** Gives the shape the default dimensions, placed at the origin at scale 1. */
    protected void applyDefaults() {
        radius = DEFAULT_RADIUS;
        height = DEFAULT_HEIGHT;
        applyProfile(new Matrix4Store(ArrayUtils.createMatrix()));
    }

    /** Places the shape by the given matrix and updates its bounds. */
    public void applyProfile(final Matrix4Store m) {
        // A null matrix unplaces the shape and makes it inactive. Otherwise the shape keeps a new
        // Matrix4 built from m.
        transform = m == null ? null : new Matrix4(m);
        updateBounds();
    }

    public Matrix4 getTransform() {
        return transform;
    }

    public Matrix4 getInverseTransform() {
        // Worked out again on every call; null while the shape is unplaced.
        return transform == null ? null : ArrayUtils.invert(transform);
    }

    /** Model units per unit of the shape. */
    public float getScale() {
        final float s = transform == null ? 1f : transform.getScale();
        // A zero, negative or NaN scale counts as 1, so the dimensions never vanish or change
        // sign.
        return s > 0 ? s : 1f;
    }

    /** A placed shape takes part in picking and distances. */
    public boolean isActive() {
        return transform != null;
    }

    public long getModified() {
        return modified;
    }

    /** The geometry of the shape, built once per change of its bounds. */
    public Object getGeometry() {
        // Built lazily. It is cleared by initState and onBoundsChanged, and nothing else builds
        // it.
        if (geometry == null) {
            geometry = createGeometry();
        }
        return geometry;
    }

    /** The bounds changed: the geometry is built again and the shape counts as modified. */
    protected void onBoundsChanged() {
        geometry = null;
        modified = System.currentTimeMillis();
    }

    /** Moves to the centre of the bounds (model coordinates). */
    public Transform3D getBoundsTransform() {
        // With no bounds yet, the transform moves to a default-constructed point.
        return createTransform(worldBounds == null ? new PointD3() : worldBounds.getCenter());
    }

    protected Transform3D createTransform(final PointD3 center) {
        final Transform3D t = new Transform3D();
        t.setTranslation(new Vector3d(center.x, center.y, center.z));
        return t;
    }

    /** The dimensions in model units, as text. */
    public Map<Key, String> getAttributes() {
        return dimensions(radius, height);
    }

    /** The default dimensions in model units, as text. */
    public Map<Key, String> getDefaultAttributes() {
        return dimensions(DEFAULT_RADIUS, DEFAULT_HEIGHT);
    }

    /**
     * Both dimensions are multiplied by the current scale. For example, radius 2 at scale 0.5
     * gives "1.0".
     */
    private Map<Key, String> dimensions(final float r, final float h) {
        final Map<Dimension, String> values = new EnumMap<>(Dimension.class);
        values.put(Dimension.RADIUS, Float.toString(r * getScale()));
        values.put(Dimension.HEIGHT, Float.toString(h * getScale()));
        // The EnumMap puts RADIUS before HEIGHT, and the LinkedHashMap copy keeps that order as a
        // Map keyed by Key.
        return new LinkedHashMap<>(values);
    }
}
