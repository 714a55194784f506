/*
 * Renders a set of points as a Java 3D branch holding one Shape3D, whose shader appearance comes
 * from a static ShaderBuilder. A cloud is built either from a PointBatch, whose geometry and count
 * go into the shape through loadData, or from a list of points that is first turned into a batch.
 * Both paths also fill a BoundingBox2 with the extent. Per-cloud display settings reach the shader
 * as named parameters or through Property handles, which are made in the no-argument constructor
 * that every other constructor calls first. Point size and antialiasing live in one static
 * PointAttributes shared by all clouds and kept in step with the application context through a
 * listener.
 */
package unnamed;

import app.math.Color3f2;
import app.math.IntPoint;
import app.math.Vec4f;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.function.Consumer;

import org.apache.poi.util.NotImplemented;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Shape3D;

public class PointCloud2 extends BranchGroup {
    private final static float DEFAULT_SIZE = 1.0f;
    private static final boolean DEFAULT_FLAG = false;
    protected static final PointAttributes pointAttrsPrimary;
    protected static final PointAttributes pointAttrsSecondary;
    protected static final PointAttributes pointAttrsTertiary;
    /**
     * Shared by every appearance that createAppearance makes, so setPointSize and setAntialias
     * change all clouds at once.
     */
    protected static final PointAttributes sharedPointAttributes;
    protected static final double INV_PI = 0.31830987334251404;
    private static final String internalKey;
    private static final String reservedKey;
    public static final String shaderKey;
    @NotImplemented
    @Deprecated
    public static final String legacyKey;
    @NotImplemented
    @Deprecated
    public static final String obsoleteKey;
    public static final String attributeKey;
    public static final String uniformKey;
    public static final String optionKey;
    private ShaderAppearance appearance;
    /**
     * Number of points in the loaded batch, 0 when there is none; configure also uses it as the
     * upper bound for the drawn count.
     */
    private int dataSize;
    /**
     * Extent of the points; null until a data constructor replaces it with a new box.
     */
    private BoundingBox2 pointData;
    private Shape3D shape;

    private ScheduledFuture<?> pendingTask;

    private boolean highlighted;
    /**
     * Handles bound to appearance in the no-argument constructor; every write goes through
     * setIfChanged.
     */
    private Property pointSizeProp;
    private Vec4f referencePoint;
    private Property colorProp;
    private Property opacityProp;
    private Property scaleProp;
    private Property offsetProp;
    private Property spreadProp;
    private Property countProp;
    private Property radiusProp;
    private static ShaderBuilder shaderFactory;
    /**
     * Table of names filled by the static initializer; each setter and constructor line depends on
     * its fixed slot.
     */
    private static final String[] STRINGS;

    static {
        // Decodes the packed string table: length-prefixed chunks in two parts with different keys
        String[] decoded = new String[29];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\u0013';
        int position = -1;
        int key = 37;
        boolean secondPart = false;
        // Every slot starts as an empty string, so any slot the loop leaves unset is still
        // non-null.
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 64;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                // Each character is XORed with the part's key combined with a mask that repeats
                // every seven positions.
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            // Adding the chunk length lands on the next length character, which is read here; the
            // position++ at the top of the loop then steps past it.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\r';
            position = -1;
            key = 98;
            secondPart = true;
        }
        STRINGS = decoded;
        uniformKey = STRINGS[23];
        optionKey = STRINGS[5];
        attributeKey = STRINGS[18];
        obsoleteKey = STRINGS[7];
        reservedKey = STRINGS[0];
        internalKey = STRINGS[11];
        legacyKey = STRINGS[1];
        shaderKey = STRINGS[3];
        pointAttrsPrimary = new PointAttributes(DEFAULT_SIZE, DEFAULT_FLAG);
        pointAttrsSecondary = new PointAttributes(DEFAULT_SIZE, DEFAULT_FLAG);
        pointAttrsTertiary = new PointAttributes(DEFAULT_SIZE, DEFAULT_FLAG);
        sharedPointAttributes = new PointAttributes(DEFAULT_SIZE, DEFAULT_FLAG);
        // In Java 3D, capabilities 1 and 3 are ALLOW_SIZE_WRITE and ALLOW_ANTIALIASING_WRITE, so
        // setPointSize and setAntialias can change these attributes after they are live.
        sharedPointAttributes.setCapability(1);
        sharedPointAttributes.setCapability(3);
        // The listener takes only the point size from the context and keeps the current antialias
        // setting.
        Consumer<AppContext3> listener = PointCloud2::applyFromContext;
        AppContext3.addListener(listener, new ContextKey(STRINGS[19]));
        // Every constructor and shader setter uses shaderFactory, so it must be set here before
        // any cloud is made.
        shaderFactory = ShaderBuilder.load(STRINGS[21]);
    }

    public int getDataSize() {
        return dataSize;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        // This parameter takes the boolean as a 1.0 or 0.0 float, as setLit and setSmooth do;
        // setEnabledFlag and the named setters pass Boolean objects instead.
        shaderFactory.setParameter(appearance, STRINGS[16], Float.valueOf(this.highlighted ? 1.0f : 0.0f));
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public BoundingBox2 getPointData() {
        return pointData;
    }

    @Override
    public void detach() {
        super.detach();
        // cancel(false) stops a scheduled task that has not started but does not interrupt one
        // that is already running.
        if (pendingTask != null) {
            pendingTask.cancel(false);
        }
    }

    /** Drops the point geometry of a detached cloud so that its memory can be reclaimed. */
    public void dispose() {
        if (shape != null) {
            shape.removeAllGeometries();
        }
    }
    private static ShaderAppearance createAppearance() {
        // The cast picks the createAppearance overload that takes a Canvas3D and passes no canvas.
        ShaderAppearance result = shaderFactory.createAppearance((Canvas3D) null);
        result.setPointAttributes(sharedPointAttributes);
        return result;
    }
    public PointCloud2() {
        super();

        boolean flag = FeatureFlags.isEnabled();
        appearance = createAppearance();
        dataSize = 0;
        pointData = null;
        // Not pickable, so Java 3D picking skips the cloud. Capability 17 is
        // BranchGroup.ALLOW_DETACH, which detach() needs once the cloud is live.
        setPickable(false);
        setCapability(17);
        setUserData(STRINGS[14]);
        // These handles bind to appearance, so they can only be made after createAppearance has
        // run.
        pointSizeProp = shaderFactory.createProperty(appearance, STRINGS[26], Float.class);
        colorProp = shaderFactory.createProperty(appearance, STRINGS[12], IntPoint.class);
        opacityProp = shaderFactory.createProperty(appearance, STRINGS[24], Float.class);
        scaleProp = shaderFactory.createProperty(appearance, STRINGS[4], Float.class);
        offsetProp = shaderFactory.createProperty(appearance, STRINGS[25], Float.class);
        spreadProp = shaderFactory.createProperty(appearance, STRINGS[6], Float.class);
        countProp = shaderFactory.createProperty(appearance, STRINGS[20], Integer.class);
        radiusProp = shaderFactory.createProperty(appearance, STRINGS[17], Float.class);
        // Three more shader parameters start at DEFAULT_SIZE, which is 1.0.
        shaderFactory.setParameter(appearance, STRINGS[2], Float.valueOf(DEFAULT_SIZE));
        shaderFactory.setParameter(appearance, STRINGS[10], Float.valueOf(DEFAULT_SIZE));
        shaderFactory.setParameter(appearance, STRINGS[13], Float.valueOf(DEFAULT_SIZE));
        shape = new Shape3D();
        // Capabilities 13 and 15 are Shape3D ALLOW_GEOMETRY_WRITE and ALLOW_APPEARANCE_WRITE,
        // which loadData and setAppearance need once the shape is live.
        shape.setCapability(13);
        shape.setCapability(15);
        shape.setAppearance(appearance);
        addChild(shape);
        if (Counter.getValue() != 0) {
            FeatureFlags.setEnabled(!flag);
        }
    }

    /**
     * Updates the shader's pick point in two cases: for null, which sends flag 0.0 and an empty
     * Vec4f, and for a point higher in y than referencePoint. For example, y 5 against a reference
     * y of 3 returns true and sends flag 1.0 with (x, 5, z, 0). Null or a point that is not higher
     * returns false.
     */
    public boolean pickAt(Color3f2 maybePriority) {
        boolean result = isHigher(maybePriority, referencePoint);
        if (maybePriority == null || result) {
            Vec4f point = maybePriority == null ? new Vec4f() : new Vec4f(maybePriority.x, maybePriority.y, maybePriority.z, 0.0f);
            boolean unset = (maybePriority == null);
            shaderFactory.setParameter(appearance, STRINGS[9], Float.valueOf(unset ? 0.0f : 1.0f));
            shaderFactory.setParameter(appearance, STRINGS[15], point);
        }
        return result;
    }

    /**
     * A null first argument is never higher, and a null second argument makes any non-null first
     * one higher. Otherwise only a strictly greater y counts, so equal y gives false.
     */
    private static boolean isHigher(Color3f2 colorA, Vec4f colorB) {
        if (colorA == null) {
            return false;
        } else if (colorB == null || colorA.getY() > colorB.getY()) {
            return true;
        } else {
            return false;
        }
    }
    public PointCloud2(PointBatch batch, boolean highlighted) {
        this();
        this.highlighted = highlighted;
        // A new box is made even for a null batch, so getPointData is non-null after this
        // constructor.
        pointData = new BoundingBox2();
        if (batch != null) {
            pointData.extend(batch.collector);
        }

        loadData(batch);
        // Starts with the shader flag behind setEnabledFlag set to false.
        setEnabledFlag(false);
    }
    public void loadData(PointBatch batch) {
        // A null batch sets dataSize to 0 and leaves the current geometry and shape user data as
        // they are.
        String userData = batch != null ? batch.getName() : null;
        dataSize = batch != null ? batch.count : 0;
        // Reapplies the field's appearance, which replaces any other appearance set through
        // setAppearance.
        shape.setAppearance(appearance);
        Geometry geometry = batch != null ? batch.geometry : null;
        if (geometry != null) {
            // The geometry is replaced only when the batch holds a different object from the one
            // already in the shape.
            if (shape.getGeometry() != geometry) {
                shape.setGeometry(geometry);
            }
            // The batch name is stored on the shape only when there is geometry to go with it.
            shape.setUserData(userData);
        }
    }

    public PointCloud2(List<Point2> points, Project2 label) {
        this();
        pointData = new BoundingBox2();
        // A null or empty list leaves an empty box, no geometry and dataSize 0.
        if (points != null && !points.isEmpty()) {
            pointData.addPoints(points);
            loadList(points, label);
        }
    }

    private void loadList(List<Point2> points, Project2 label) {
        if (!CollectionUtils.isEmpty(points)) {
            PointBatch result = new PointBatch(
                    points.stream(),
                    points.size(),
                    OctreeNode2.EMPTY_FLOATS,
                    false,
                    false,
                    10);

            // Nothing is loaded if the batch built from the list has no geometry.
            if (result.hasGeometry()) {
                loadData(result);
            }
        }
    }

    public void setAppearance(Appearance appearance) {
        // Changes only the shape. The appearance field, which all shader setters write to, stays
        // as it was, and the next loadData puts it back.
        if (shape != null) {
            shape.setAppearance(appearance);
        }
    }

    public static void applyFromContext(AppContext3 context) {
        // The current antialias value is read back and written again unchanged; only the size
        // comes from the context.
        boolean antialias = sharedPointAttributes.getPointAntialiasingEnable();
        setPointSizeAndAntialias(context.getPointSize(), antialias);
    }

    public static void setPointSizeAndAntialias(float size, boolean antialias) {
        setPointSize(size);
        setAntialias(antialias);
    }

    public static void setPointSize(float size) {
        sharedPointAttributes.setPointSize(size);
    }

    public static void setAntialias(boolean active) {
        sharedPointAttributes.setPointAntialiasingEnable(active);
    }

    public void configure(float size, boolean antialias, double rippleSize, Color3f2 rippleColor, ConfigStore cs) {}

    /** Whether the points are drawn in their own values (colours, intensities) rather than in one colour. */
    public void setColored(boolean colored) {
        shaderFactory.setParameter(appearance, "colored", Boolean.valueOf(colored));
    }

    /** The style the points are drawn in, as the render budget gives it. */
    public void setStyle(int style) {
        shaderFactory.setParameter(appearance, "style", Integer.valueOf(style));
    }

    /**
     * Sets how the points are sized on screen: the pixels per world unit at distance 1 follow from the
     * projection, the field of view and the viewport height; the spacing of the points at the node's
     * level, their size and how many of them are drawn at most.
     */
    public void configure(ProjectionMode mode, float fieldOfView, float viewportHeight, float spacing, float size, int pointLimit) {
        boolean orthographic = mode == ProjectionMode.ORTHOGRAPHIC;
        // Perspective scale is h / (2 tan(fov / 2)) with fov in radians, so h 600 and fov π/2 give
        // 600 / (2 × 1) = 300; orthographic uses h as it is.
        float scale = orthographic ? viewportHeight : (float) (viewportHeight / (2.0 * Math.tan(fieldOfView / 2.0)));
        shaderFactory.setParameter(appearance, "orthographic", Boolean.valueOf(orthographic));
        scaleProp.setIfChanged(scale);
        spreadProp.setIfChanged(spacing);
        // A positive limit is capped at dataSize, so a limit of 1000 with 400 points sends 400; a
        // limit of zero or less sends dataSize.
        countProp.setIfChanged(pointLimit > 0 ? Math.min(pointLimit, dataSize) : dataSize);
        setSizeProperty(size);
    }

    /** Whether the points outside the extent of the view are cut away. */
    public void setExtentEnabled(boolean enabled) {
        shaderFactory.setParameter(appearance, "extentEnabled", Boolean.valueOf(enabled));
    }

    /** Whether the border of the extent is drawn. */
    public void setExtentVisible(boolean visible) {
        shaderFactory.setParameter(appearance, "extentVisible", Boolean.valueOf(visible));
    }

    public static boolean isAntialias() {
        return sharedPointAttributes.getPointAntialiasingEnable();
    }

    public static PointAttributes getSharedAttributes() {
        return sharedPointAttributes;
    }
    public void setProperties(IntPoint color, float scale, float opacity, float offset, float spread, int count) {
        colorProp.setIfChanged(color);
        scaleProp.setIfChanged(scale);
        opacityProp.setIfChanged(opacity);
        offsetProp.setIfChanged(offset);
        spreadProp.setIfChanged(spread);
        countProp.setIfChanged(count);
    }

    public void setRadius(double radius) {
        radiusProp.setIfChanged((float) radius);
    }
    public void setSizeProperty(float size) {
        // If the handle is null, a new one is created under another table key before the size is
        // written.
        if (pointSizeProp == null) {
            pointSizeProp = shaderFactory.createProperty(appearance, STRINGS[22], Float.class);
        }

        pointSizeProp.setIfChanged(size);
    }

    public void setLit(boolean lit) {
        shaderFactory.setParameter(appearance, STRINGS[27], Float.valueOf(lit ? 1.0f : 0.0f));
    }

    public void refresh() {
        shaderFactory.refresh(appearance);
    }
    public void setSmooth(boolean smooth) {
        shaderFactory.setParameter(appearance, STRINGS[28], Float.valueOf(smooth ? 1.0f : 0.0f));
    }

    public void setEnabledFlag(boolean sharpEnabled) {
        shaderFactory.setParameter(appearance, STRINGS[8], Boolean.valueOf(sharpEnabled));
    }
}
