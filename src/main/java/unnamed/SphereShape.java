/*
 * Models a sphere through a center point and a radius held in halfSize, and serves it to editing,
 * drawing, picking and export code. A sphere is created in two clicks: onCreateClick and
 * mouseReleased step placementStage from 0 to 2, first placing the center and then taking the
 * radius from a screen point. Radius changes go through setMeasure, which clamps the value and
 * then fires area and volume change events, and callers follow it with updateBounds so the pick
 * radius and bounding boxes stay current. When linkedName matches a table entry, an inner Bounds2
 * box can be fitted and cached as an attribute, and createItem later hands that box to the
 * document in place of this sphere. Keys, labels and log text come from the strings table, which
 * the static block fills before any constant that copies from it.
 */
package unnamed;

import app.math.PointF3;
import app.math.PointD3;
import app.math.PointD2;
import app.math.Vec3d;
import app.math.Vec3f;
import app.math.Matrix4;
import app.math.Matrix4Store;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.Tuple3f;

public class SphereShape extends BaseShape {
    /**
     * Numeric type identifier returned by getTypeId.
     */
    public static final int TYPE_ID = 3408;

    @Deprecated public static final String DB_ENTRY_20;

    @Deprecated public static final String DB_ENTRY_53;

    @Deprecated public static final String DB_ENTRY_11;

    @Deprecated public static final String DB_ENTRY_13;

    @Deprecated public static final String DB_ENTRY_31;

    @Deprecated public static final String DB_ENTRY_40;

    /**
     * Number of corner faces used for handles: two faces of four corners each, so getHandleCount
     * gives 2 * 4 + 1 = 9.
     */
    private static final int KIND_COUNT = 2;
    private static final String DB_ENTRY_16;
    
    private static final String NONE_MARKER;

    @Override
    public int getTypeId() { return TYPE_ID; }
    @Override
    public boolean isClosed() { return true; }

    /**
     * Appends every ShapeMeasure value, area and volume included, to the superclass keys, so
     * generic property panels also list the derived measures.
     */
    @Override
    public Stream<Key> getPropertyKeys() {
        return Stream.concat(
                super.getPropertyKeys(),
                Stream.of(ShapeMeasure.values()));
    }
    @Override
    public Map<Key, String> getPropertyLabels() {
        // Starts from the superclass map and adds or overwrites three labels, so callers get
        // inherited and sphere-specific labels in one map.
        Map<Key, String> props = super.getPropertyLabels();
        props.put(SphereProperty.AREA,
                LocalizedText.format(strings[39], new Object[0]));
        props.put(ShapeMeasure.AREA,
                LocalizedText.format(strings[46], new Object[0]));
        props.put(ShapeMeasure.VOLUME,
                LocalizedText.format(strings[19], new Object[0]));
        return props;
    }
    
    @Override
    public Map<Key, String>
            getPropertyDescriptions() {
        Map<Key, String> props = super.getPropertyDescriptions();
        addDescriptions(
                props,
                new Key[] {
                        SphereProperty.AREA,
                        ShapeMeasure.VOLUME,
                });
        addDescription(
                ShapeMeasure.VOLUME,
                props);
        return props;
    }

    /**
     * Creation step reached so far: 0 while the center is placed, 1 while the
     * radius is placed.
     */
    private int placementStage = 0;
    /**
     * After the second create click placementStage reaches 2, and onCreateClick then ignores
     * further clicks because it only acts on stages 0 and 1.
     */
    @Override
    public int getPlacementStage() { return placementStage; }

    /**
     * Set only by parseProperties; it is compared against entries of the strings table to decide
     * whether an inner box is spawned, whether handles are shown and whether in-place editing is
     * allowed.
     */
    private String linkedName;
    
    /**
     * Lookup table filled once by the static block; the indices used throughout this class pick
     * attribute keys, labels, log fragments and export lines.
     */
    private static final String[] strings;

    public SphereShape() {}
    public SphereShape(AppContext3 context, Settings settings) {
        super(context, settings);
    }

    @Override
    public boolean isEditableOffset() { return false; }

    /**
     * Both conditions are needed: sizeSet marks that a size was assigned at all, and a zero
     * halfSize means no usable radius.
     */
    @Override
    public boolean hasValidRadius() {
        return sizeSet && halfSize != 0.0F;
    }
    
    @Override
    public void updateBounds() {
        // Re-applying the current matrix makes derived transform state current before the bounds
        // are rebuilt from it.
        setMatrix(getMatrix());

        // Regenerate bounding boxes
        localBounds = new BoundingBox2();
        worldBounds = new BoundingBox2();

        // A zero half size is replaced by the default size, so after this call only sizeSet can
        // make hasValidRadius fail.
        if (halfSize == 0)
            halfSize = (float) Constants.DEFAULT_SIZE;

        // Provisional pick radius with a 10 percent margin, kept when the radius is invalid and
        // the method returns early; for example halfSize 2 at unit scale 1 gives 2.2.
        pickRadius = 1.1f * getUnitScale() * halfSize;
        if (!hasValidRadius())
            return;
        
        // Local bounds span -halfSize to +halfSize on every axis, so the local box is a cube
        // centered on the origin.
        localBounds.include(-halfSize, -halfSize, -halfSize);
        localBounds.include(halfSize, halfSize, halfSize);

        PointF3 center = getCenter();
        double x = center.x; double y = center.y; double z = center.z;
        // The world box uses the world center and the unscaled Z size as radius, so it is axis
        // aligned around the center whatever the local matrix holds.
        float r = getSizeZ(false);
        worldBounds.include(x - r, y - r, z - r);
        worldBounds.include(x + r, y + r, z + r);

        if (worldBounds.isValid()) {
            // Because the local box is a cube, its three sizes are equal and min(x, max(y, z))
            // reduces to that common size, giving 1.1 times the scaled extent of the cube.
            pickRadius = 1.1f * getUnitScale()
                    * (float)Math.min(localBounds.getSizeX(),
                            Math.max(localBounds.getSizeY(), localBounds.getSizeZ()));
        }
        
        // Listeners are told only after both boxes and the pick radius are final.
        notifyBoundsChanged();
    }

    @Override
    @Deprecated
    public boolean parseProperties(String data) {
        // Null or empty input changes nothing and counts as fully understood, so true is returned.
        if ((data != null) && !"".equals(data)) {
            ConfigStore cfg = LineRenderer.parse(data);
            boolean known = true;
            if (cfg != null) {
                for (Object item : cfg.entries()) {
                    Map.Entry e = (Map.Entry) item;
                    String k = (String) e.getKey();
                    String v = (String) e.getValue();
                    String key = k.toLowerCase();
                    if (key.equals(strings[43])) {
                        // The value must hold at least three space-separated numbers, or indexing
                        // fails; the first is negated and the second and third swap places, so "1
                        // 2 3" places the center at (-1, 3, 2).
                        String[] parts = v.split(" ");
                        setLocation(
                                -Float.parseFloat(parts[0].trim()),
                                Float.parseFloat(parts[2].trim()),
                                Float.parseFloat(parts[1].trim()));
                    } else if (key.equals(strings[44])) {
                        // Written straight into halfSize without the clamping done by setMeasure,
                        // so zero or negative values pass; updateBounds below then replaces a zero
                        // with the default size.
                        halfSize = Float.parseFloat(v);
                    } else if (key.equals(strings[52])) {
                        linkedName = v;
                    } else {
                        // Unknown keys are skipped but reported in the result
                        known = false;
                    }
                }
                // Change notification and bounds rebuild run once after all entries, so several
                // keys in one string produce one update.
                fireChanged();
                updateBounds();
            }
            // False once any key was unrecognized, even though the recognized keys were still
            // applied.
            return known;
        }
        return true;
    }

    @Override
    public AccessMode getAccessMode(Key prop, Object newValue) {
        // Keys that are not a ShapeMeasure are handled by the superclass.
        ShapeMeasure measure = prop.unwrap(ShapeMeasure.class);
        if (measure == null)
            return super.getAccessMode(prop, newValue);
        AccessMode mode = isLocked() ?
                AccessMode.READ_ONLY : AccessMode.ENABLED;
        switch (measure) {
            // Area is derived from the radius and never editable; volume is editable unless the
            // shape is locked, because setPropertyValue turns a new volume into a radius.
            case AREA : return AccessMode.READ_ONLY;
            case VOLUME : return mode;
            default :
                Log.LOGGER.error(strings[5]
                        + getClass().getSimpleName()
                        + strings[8]
                        + prop + "");
                return AccessMode.READ_ONLY;
        }
    }

    @Override
    public Object getPropertyValue(Key prop) {
        ShapeMeasure measure = prop.unwrap(ShapeMeasure.class);
        if (measure == null)
            return super.getPropertyValue(prop);
        // Values are always reported in absolute units here.
        boolean relative = false;
        switch (measure) {
            case AREA :
                return new FileCell<>(AreaUnit.PIVOT,
                        getArea(relative));
            case VOLUME :
                return new FileCell<>(VolumeUnit.PIVOT,
                        getVolume(relative));
            default :
                Log.LOGGER.error(strings[48]
                        + getClass().getSimpleName()
                        + strings[6]
                        + prop + "");
                return null;
        }
    }

    @Override
    public boolean setPropertyValue(Key prop, Object measure, boolean relative) {
        ShapeMeasure measureType = prop.unwrap(ShapeMeasure.class);
        if (measureType == null)
            return super.setPropertyValue(prop, measure, relative);
        // The current value is read before any change so the change event can carry it as the old
        // value.
        Object current = getPropertyValue(prop);
        switch (measureType) {
            case AREA : {
                // Area requests fall through and return false, matching the read-only mode given
                // by getAccessMode.
                break;
            }
            case VOLUME : {
                // A new radius is derived directly from the requested volume.
                if (measure instanceof FileCell) {
                    FileCell volumeNode = (FileCell)measure;
                    // Cells without a volume dimension are rejected with false instead of being
                    // converted.
                    if (volumeNode.hasDimension(Dimension2.VOLUME)) {
                        double desiredVolume = volumeNode.valueIn(VolumeUnit.METRE3).doubleValue();
                        // V = sphere volume of radius 1
                        // = ((4/3)π *r^3) where r = 1
                        double vr1 = 4.1887902047863905;
                        // r = (V / vr1)^(1/3)
                        double powerFactor = (1d / 3d);
                        // Worked example: a requested volume of 33.51 cubic metres gives 33.51 /
                        // 4.18879 = 8, and the cube root of 8 is a radius of 2.
                        double newRadius = Math.pow(desiredVolume / vr1, powerFactor);
                        // The derived radius still goes through setMeasure, so very small volumes
                        // end at the minimum radius.
                        setMeasure(newRadius, relative);
                        firePropertyChange(prop, current, true,
                                relative, relative);
                        return true;
                    }
                    else
                        return false;
                }
                // A value that is not a FileCell breaks out and ends with false.
                break;
            }
            default : {
                Log.LOGGER.error(strings[5]
                        + getClass().getSimpleName()
                        + strings[47]
                        + prop + "");
            }
        }
        return false;
    }

    @Override
    public void setMeasure(double radius, boolean relative) {
        // Negative radii are mirrored rather than rejected, so -3 becomes 3.
        if (radius < 0) {
            radius = Math.abs(radius);
        }
        // Minimum radius is half the default size; any smaller result, zero included, is raised to
        // it.
        if(radius < Constants.DEFAULT_SIZE / 2.0)radius = Constants.DEFAULT_SIZE / 2.0;
        
        // Area and volume are captured before the radius changes, so the events below report the
        // values the shape had before this call.
        FileCell area = new FileCell<>(
                AreaUnit.METRE2, getArea(false));
        FileCell volume = new FileCell<>(
                VolumeUnit.METRE3, getVolume(false));
        
        super.setMeasure(radius, relative);
        fireMeasureChange(ShapeMeasure.AREA, area);
        fireMeasureChange(ShapeMeasure.VOLUME, volume);
    }

    /**
     * The relative form divides by the unit scale squared; an invalid radius reports 0 here,
     * unlike the -1 from getSurfaceArea.
     */
    public double getArea(boolean relative) {
        if (!hasValidRadius()) {
            return 0;
        }
        double a = getSurfaceArea();
        return relative ? (a / (getUnitScale() * getUnitScale())) : a;
    }

    /**
     * Returns the surface area of this sphere.
     * 
     * @return The surface area, or -1 when the radius is not valid.
     */
    public double getSurfaceArea() {
        if (!hasValidRadius()) {
            return -1;
        }
        // Example: a radius of 2 gives 4 * pi * 4, about 50.27.
        double r = getSizeZ(false);
        // S = 4πr^2
        return 4 * Math.PI * r * r;
    }

    /**
     * The result is always divided by the unit scale cubed, whatever relative holds; an invalid
     * radius reports 0.
     */
    public double getVolume(boolean relative) {
        if (!hasValidRadius()) {
            return 0;
        }
        double v = computeVolume();
        double r = v / (getUnitScale() * getUnitScale() * getUnitScale());
        return r;
    }
    @Override
    public double computeVolume() {
        if (!hasValidRadius()) {
            return -1;
        }
        // Example: a radius of 2 gives 4 * pi * 8 / 3, about 33.51.
        double r = getSizeZ(false);
        // V = 4πr^3/3 = (4π/3)r^3
        return (4 * Math.PI * r * r * r) / 3;
    }

    /**
     * Returns false and leaves the shape untouched for a null position.
     */
    public boolean setPosition(PointD3 newPos) {
        boolean result = false;
        if (newPos != null) {
            result = true;
            // The center is read before moving so the CENTER axis point can be set to where the
            // shape was before the move.
            PointF3 oldAxesPivotPos = getCenter();
            moveTo(newPos);
            setAxisPoint(AxisKey.CENTER, oldAxesPivotPos);
        }
        return result;
    }

    @Override
    public void onCreateClick(ConstraintDrawer drawing, Picture picture,
            PointD3 pWorld, Vec3d v, Item2 item, boolean rightClick) {
        // The world click is converted into model coordinates of this shape's settings before it
        // is used as a center.
        PointD3 wcPos = Project2.toModel(pWorld, getOwnSettings());
        
        Log.LOGGER.debug(strings[12]);
        if (placementStage == 0) {
            setPosition(wcPos);
            placementStage++; // Waits for second point
            return;
        }
        if (placementStage == 1) {
            // For the radius step the click is projected back to screen pixels, because
            // placeByScreen works from a screen position.
            PointD2 screenPos = picture.toScreen(pWorld);
            placeByScreen(picture, (int)screenPos.x,
                    (int)screenPos.y);
            placementStage++;
            fireChanged();
        }
    }

    @Override
    public void handleSelection(ConstraintDrawer drawer, Picture picture,
        PointD3 pWorld, int targetIndx, Item2 item,
        boolean rightClick) {
        // Only handles already placed can be re-positioned: index 0 once the center exists, index
        // 1 once the radius exists; -1 means no handle.
        if ((targetIndx != -1) && (targetIndx < getPlacementStage())) {
            PointD3 wcPos = Project2.toModel(pWorld, getOwnSettings());
            boolean handled = false;
            if (targetIndx == 0) {
                setPosition(wcPos);
                handled = true;
            }
            if (targetIndx == 1) {
                PointD2 screenPos = picture
                        .toScreen(pWorld);
                placeByScreen(picture, (int)screenPos.x,
                        (int)screenPos.y);
                handled = true;
            }
            if (handled) {
                fireChanged();
                
                // The inner box is only spawned after a handled change and when the radius is
                // usable.
                if(strings[25].equals(linkedName) &&
                        hasValidRadius()) { spawnInnerShape(); }
            }
        }
    }

    private void spawnInnerShape() {
        // Spacing value passed to Subgroup.fitBounds when fitting the box around the center.
        double s = 0.05;
        Alternative2 schema = getOwnSettings().getAlternative();
        // Nothing is spawned unless the settings carry an alternative with a non-null archival
        // value and the radius is valid.
        if ((schema != null ? schema.getArchival() : null) != null && hasValidRadius()) {
            LeafItem cf = AppContext4.getInstance().getCurrentLeaf();
            Bounds2 sb = Subgroup.fitBounds(
                    s, this, new PointD3(getCenter()),
                    cf);
            // A fit that returns null or an unusable result leaves the cached box unchanged.
            if ((sb != null) && sb.hasValidRadius()) {
                ExportProfile mf = sb.getPlacement();
                double sx = sb.getSizeX(false);
                double sy = sb.getSizeY(false);
                double sz = sb.getSizeZ(false);
                // A fresh placement is built from the fitted origin, its primary axis and its
                // secondary axis reversed, and is then used both to create and to reposition the
                // box.
                ExportProfile placementManager = new ExportProfile();
                placementManager.setOrigin((Tuple3f) mf.getOriginF());
                Vec3d origin = mf.getPrimaryAxis();
                Vec3d plane1 = mf.getSecondaryAxis();
                plane1.negate();

                placementManager.setAxes(
                        origin, plane1,
                        false, false);
                Bounds2 shape = null;
                // An existing cached box is reused so repeated edits resize one box instead of
                // creating new ones.
                if (getAttribute(strings[21])
                        instanceof Bounds2) {
                    shape = (Bounds2) getAttribute(strings[21]);
                }
                else {
                    shape = Bounds2
                            .create(placementManager,
                                    getOwnSettings(),
                                    sx, sy, sz, "",
                                    getMaterial(),
                                    false, false,
                                    getLineStyle(),
                                    getFillStyle(),
                                    getEdgeStyle());
                    shape.initialize();
                    // Caching the new box as an attribute lets getHandleList, buildBranchGroup and
                    // createItem find it later.
                    setAttribute(strings[21], shape, false);
                }
                // The box is set symmetric about the placement origin, each side from -0.5 to +0.5
                // times the fitted size; for sx = 4 that is -2 to 2.
                shape.setBox(placementManager,
                        -0.5 * sx,
                        -0.5 * sy,
                        -0.5 * sz,
                        0.5 * sx,
                        0.5 * sy,
                        0.5 * sz);
                // Bounds are rebuilt before listeners are notified so they see the new extent.
                shape.updateBounds();
                shape.fireChanged();
            }
        }
    }
    @Override
    public void applyState(Object ev, Context2 context) {}

    @Override
    public PointF3 getHandlePoint(int handleIndex, boolean recalc) {
        // Without a valid radius no handle has a position.
        if (!hasValidRadius()) {
            return null;
        }
        // Handle 0 is the center: the local origin when recalc is set, otherwise the current
        // center.
        if (handleIndex == 0)
            return recalc ? new PointF3()
                    : getCenter();
        // Handle 1 has no drawable point; handles from 2 upward map to corners 0 to 7.
        if (handleIndex == 1)
            return null;
        return getCornerPoint(handleIndex - 2, recalc);
    }

    /**
     * Corners 0 to 3 lie on the face at z = -radius and 4 to 7 on z = +radius, each face in the
     * order (-,-), (+,-), (+,+), (-,+); any other index leaves the point at the local origin.
     */
    private PointF3 getCornerPoint(int ind, boolean untransformed) {
        Matrix4 m = getLocalMatrix();
        float radius = halfSize;
        PointF3 pl = new PointF3();
        if (ind == 0)
            pl.set(-radius, -radius, -radius);
        if (ind == 1)
            pl.set(radius, -radius, -radius);
        if (ind == 2)
            pl.set(radius, radius, -radius);
        if (ind == 3)
            pl.set(-radius, radius, -radius);
        if (ind == 4)
            pl.set(-radius, -radius, radius);
        if (ind == 5)
            pl.set(radius, -radius, radius);
        if (ind == 6)
            pl.set(radius, radius, radius);
        if (ind == 7)
            pl.set(-radius, radius, radius);
        // The local matrix is applied only when a transformed point is wanted and a matrix exists.
        if ((!untransformed) && (m != null))
            m.transform(pl);
        return pl;
    }

    /**
     * Returns the four corners of one face in the same order as getCornerPoint, so list index i of
     * face 0 equals corner i and of face 1 equals corner 4 + i; pickVertex relies on this.
     */
    private List<PointF3> getCornerPoints(int axis,
            boolean untransformed) {
        Matrix4 mat = getLocalMatrix();
        float radius = halfSize;
        // Axis 0 selects the lower face; any other value selects the upper face.
        float sign = axis == 0 ? -1 : 1;
        PointF3 pl = new PointF3();

        List<PointF3> points = new ArrayList<>();
        pl = new PointF3(-radius, -radius, sign * radius);
        if ((!untransformed) && (mat != null))
            mat.transform(pl);
        points.add(pl);
        pl = new PointF3(radius, -radius, sign * radius);
        if ((!untransformed) && (mat != null))
            mat.transform(pl);
        points.add(pl);
        pl = new PointF3(radius, radius, sign * radius);
        if ((!untransformed) && (mat != null))
            mat.transform(pl);
        points.add(pl);
        pl = new PointF3(-radius, radius, sign * radius);
        if ((!untransformed) && (mat != null))
            mat.transform(pl);
        points.add(pl);
        return points;
    }

    @Override
    public float getScale() {
        // The radius in scaled units serves as this shape's scale.
        return getSizeZ(true);
    }

    @Override
    public Object getHandleList() {
        List handles = new ArrayList<>();
        // The single handle is left out when linkedName matches and a cached inner box exists,
        // since the box then stands for the shape.
        if(!(strings[25].equals(linkedName) &&
                (getAttribute(strings[21])
                        instanceof Bounds2)))
            handles = ShapeFactory
                    .append(handles,
                            ShapeFactory
                                    .createHandle(
                                            strings[2]));
        return handles;
    }

    @Override
    public BranchGroup buildBranchGroup(Picture picture) {
        if ((picture == null)
                || !(getAttribute(strings[37]) instanceof Bounds2))
            return null;
        Bounds2 sb = (Bounds2) getAttribute(strings[21]);
        Matrix4 m1 = sb.getWorldMatrix();
        // The box world matrix is multiplied by the inverse of this sphere's world matrix,
        // expressing the box relative to the sphere's own frame.
        Matrix4 wm = ArrayUtils.invert(getWorldMatrix());
        Matrix4 mat = ArrayUtils.multiply(new Matrix4[] {wm, m1});
        BranchGroup branchModel = new BranchGroup();
        TransformGroup tgAppearance = SceneLookup.createTransformGroup(mat, false);
        // User data points back to this sphere so picks on the group or the shape resolve to it.
        tgAppearance.setUserData(this);
        branchModel.addChild(tgAppearance);
        Object mesh = sb.getGeometry();
        // With no geometry the branch holds only an empty transform group.
        if (mesh != null) {
            Shape3D shape = new Shape3D();
            ShapeFactory.setGeometry(shape, mesh);
            // Geometry and appearance writes are enabled so the shape can be updated after it is
            // added to a live scene.
            shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
            shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
            shape.setUserData(this);
            shape.setPickable(isPickable());
            boolean amb = hasAmbient();
            boolean diffuse = hasDiffuse();
            shape.setAppearance(Picture.createAppearance(
                    getOpacity(), amb, diffuse,
                    getMaterial(),
                    getViewStyle(picture != null
                            ? picture.getViewType()
                            : null),
                    null,
                    getColor(),
                    picture, true));
            tgAppearance.addChild(shape);
        }
        return branchModel;
    }

    @Override
    public void paintOverlay(Picture picture, Graphics2D g) {
        AppContext4 mainFrame = AppContext4.getInstance();
        boolean selected = isSelected(
                picture.getViewType(),
                false, true);
        
        Color handleFillColor = Picture.getHandleColor(
                HandleStyle.SELECTED_VERTEX, "",
                getColor(), null, picture);
        Color handleOutlineColor = Color.DARK_GRAY;
        Color grabHandleColor = Picture.getHandleColor(
                HandleStyle.UNSELECTED, "",
                getColor(), null, picture);

        ConstraintDrawer handler = ConstraintDrawer.getInstance();
        Settings params = getOwnSettings();

        // Overlay handles are drawn only for a visible sphere with a usable radius, and not when
        // linkedName matches the entry that marks a linked sphere.
        if (isVisible()
                && hasValidRadius() && !(strings[25].equals(linkedName))) {
            Color edgeStroke = Color.DARK_GRAY;
            Color faceFill = Color.WHITE;

            // Selected spheres draw their handles in the shape color with the selected-handle
            // color as stroke; otherwise white with a dark gray stroke.
            if (selected) {
                faceFill = getColor();
                edgeStroke = handleFillColor;
            }

            if (!handler.hideHandles)
                for (int axis = 0; axis < 2; axis++) {
                    for (int pivotIndex = 0; pivotIndex < 4; pivotIndex++) {
                        // Corner axis * 4 + pivotIndex matches handle index 2 + axis * 4 +
                        // pivotIndex, the same offset of 2 that getHandlePoint uses.
                        PointD3 imgLocal = Project2.toWorld(getCornerPoint(axis * 4 + pivotIndex,
                                false), params);

                        // The active handle is drawn larger
                        if ((2 + pivotIndex + axis * 4) != getActiveHandle()) {
                            EnvironmentUtil.drawHandle(imgLocal,
                                    6, picture, g,
                                    faceFill, edgeStroke,
                                    true, true, AppearanceStyles.selectedComposite);
                        }
                        else
                            EnvironmentUtil.drawHandle(imgLocal, 12, picture,
                                    g, faceFill,
                                    edgeStroke, true, true, AppearanceStyles.hoveredComposite);
                    }
                }
            PointD3 imgPosition = Project2.toWorld(getCenter(), params);
            
            // The center marker is always drawn at a small size, even when corner handles are
            // hidden.
            EnvironmentUtil.drawHandle(imgPosition, 3,
                            picture, g, handleOutlineColor,
                            grabHandleColor,
                            true, true, AppearanceStyles.selectedComposite);
            boolean flipYImg = true;
            // The label appears only while a corner handle (index 2 or higher) is active, and
            // reports the diameter, twice the radius.
            if (getActiveHandle() > 1) {
                String idText = EnvironmentUtil
                        .formatId(imgPosition,
                                null, mainFrame.getCurrentLeaf());
                String label = strings[30]
                        + idText + strings[29];
                String stats = CollectionUtils
                        .formatNumber(
                                (double) (2.0f * getSizeZ(false)), 3, 0);
                label += strings[34] + stats;
                EnvironmentUtil.drawLabel(imgPosition, label,
                        true, true, null, null, 0, 0,
                        5, null, picture,
                        g, flipYImg);
            }
        }

        if (Node4.showDebug)
            paintDebug(picture, g);

        paintDecorations(picture, g);
    }

    @Override
    public void applyProperties(List<String> lines,
            Context2 context) {
        // The matrix is reset first so placement starts from the default matrix rather than a
        // previous transform.
        setMatrix(ArrayUtils.defaultMatrix());
        boolean whiteSpace = false;
        for (String line : lines) {
            String[] parts = line
                    .split(strings[50]);
            String key = parts[0];
            String value = "";

            // A line without exactly one separator keeps an empty value.
            if (parts.length == 2)
                value = parts[1];
            if (key.equals(strings[42])) {
                // The flag must come before the position line to affect it: a blank value means
                // the position is parsed without a resolved reference.
                whiteSpace = "".equals(value.trim());
            } else if (key.equals(strings[10])) {
                placeAt(PointText.parse(
                        value, whiteSpace ? null
                                : context.resolve(
                                        reference)));
            } else if (key.equals(strings[14])) {
                float r = Float
                        .parseFloat(value.trim());
                // Like parseProperties this writes halfSize without the clamping of setMeasure.
                halfSize = r;
            }
        }

        // Bounds are rebuilt once after all lines are applied, then the shape is marked dirty.
        updateBounds();

        setDirty(true);
    }

    @Override
    public List<String> getInfoLines() {
        List<String> lines = new ArrayList<>();
        lines.add(strings[9]);
        lines.add(strings[38] + getSizeZ(false));
        PointF3 pos = getCenter();
        // A missing center is listed as the origin.
        pos = pos != null ? pos : new PointF3();
        lines.add(strings[4] + PointText.format(pos));

        return lines;
    }

    @Override
    public void createItem() {
        super.createItem();
        // Only acts when an inner box was cached; the box is detached from this shape, given this
        // shape's metadata, material, styles, tags, layer and group, added to the document, and
        // this sphere is removed in its place.
        if (getAttribute(strings[21]) instanceof Bounds2) {
            Bounds2 model3D = (Bounds2) getAttribute(strings[21]);
            removeAttribute(strings[36], false);
            removeAttribute(strings[21], false);
            model3D.setCreated(new Date());
            model3D.setName(model3D.getName(), false);
            model3D.setTag(strings[21], false);
            AppContext3 tab = getAppContext();
            if (tab != null)
                model3D.setOwner(
                        tab.getOwner());
            model3D.setMaterial(getMaterial(), false);
            if ((getOwnSettings() != null)
                    && (getModel() != null)) {
                model3D.applyStyle(getModel().getFrame(true),
                        null, getLineStyle(), getFillStyle(), getEdgeStyle(),
                        false);
            }
            model3D.setTags(getTags());
            model3D.setLayer(getLayer(), false);
            if (getGroup() != null)
                model3D.setGroup(getGroup(),
                        true, false);
            // When the shape has no archive the model's default archive receives the box.
            Archive ad = getArchive();
            if (ad == null)
                ad = getModel().getDefaultArchive();
            // The box is initialized and notified before the ITEM_ADDED event so listeners see a
            // complete item.
            model3D.initialize();
            model3D.fireChanged();
            ad
            .getTree().getEvents().fire(
            		ChangeKind.ITEM_ADDED,
            		ad.getTree(), false, model3D);
            AppContext4.getInstance()
                    .addItem(model3D);
            // Recording the creation before removing the sphere keeps the action history in the
            // order the changes happen.
            if (tab != null)
                tab.record(
                        ActionType.CREATE_ITEM,
                        model3D);
            if (tab != null)
                tab.removeItem(this);
        }
    }
    
    @Override
    public boolean canEditInPlace() {
        // In-place editing is refused for a linked sphere that already has a usable radius.
        if(strings[25].equals(linkedName) &&
                hasValidRadius()) { return false; }
        return true;
    }

    @Override
    public boolean isIncomplete(ConstraintDrawer drawing, Picture picture) {
        return !hasValidRadius();
    }

    @Override
    public boolean handleTextCommand(String text,
        ConstraintDrawer drawing, Picture picture,
        ItemSelection sp, int targetIndx, int event,
        PointD3 pWorld, boolean rightClick,
        Item2 item) {
        boolean handled = false;
        // Input is only consumed in state 2; in any other state false is returned and the command
        // passes on.
        if (state == 2) {
            handled = true;
            if (strings[18].equals(linkedName)
                    && hasValidRadius()) {
                spawnInnerShape();
            }
        }
        return handled;
    }

    @Override
    public boolean mousePressed(ConstraintDrawer drawing, Picture picture,
        ItemSelection sp, int targetIndx,
        int clicks, PointD3 pWorld, boolean show,
        Item2 item) {
        boolean handled = false;
        // Every press is treated as a creation click, then bounds are rebuilt so the pick radius
        // follows the new center or radius.
        Vec3d ray = picture.getRay(sp.startX,
                sp.startY, (Project2) null);
        picture.getRay(targetIndx, clicks, (Project2) null);
        onCreateClick(drawing, picture, pWorld, ray,
                item, false);
        handled = true;
        updateBounds();
        return handled;
    }

    @Override
    public boolean mouseReleased(ConstraintDrawer drawing, Picture picture,
        ItemSelection sp, int targetIndx, int event,
        PointD3 pWorld, boolean show,
        Item2 i) {
        boolean handled = false;
        // The handle to adjust follows the stage reached: after the first press index 0 re-places
        // the center at the release point, after the second index 1 sets the radius.
        int handleIndx = getPlacementStage() - 1;
        handleSelection(drawing, picture, pWorld, handleIndx,
                i, false);
        handled = true;
        updateBounds();
        return handled;
    }

    @Override
    public boolean mouseDragged(ConstraintDrawer drawing,
        Picture picture, ItemSelection sp,
        int targetIndx, int clicks, PointD3 pWorld,
        boolean show, Item2 item) {
        boolean handled = false;
        // No active handle means the drag is not handled.
        if (getActiveHandle() == -1) {
            return false;
        }
        // Handle 1 has no position, so dragging it does nothing.
        if (getActiveHandle() == 1)
            return false;
        // Dragging handle 0 moves the whole sphere to the pointer.
        if ((getActiveHandle() == 0) && (pWorld != null)) {
            moveTo(
                    Project2.toModel(pWorld, getOwnSettings()));
            handled = true;
            updateBounds();
            return handled;
        }
        // Corner handles 2 to 9 map to corners 0 to 7; an active handle 0 with a null point falls
        // through to corner 0.
        int handleIndx = getActiveHandle() >= 2
                ? getActiveHandle() - 2 : 0;
        handled = pickHandle(drawing, picture, sp,
                targetIndx, clicks, handleIndx);
        return handled;
    }

    private boolean pickHandle(ConstraintDrawer drawing,
            Picture picture, ItemSelection sp,int targetIndx, int clicks,
            int handleIndx) {
        boolean handled = false;
        // Drag state lives in the drawer history; without it no resize is possible.
        ConfigStore cfg = drawing != null
                ? drawing.getHistory() : null;
        if (cfg == null)
            return handled;
        Settings params = getOwnSettings();
        PointD3 imgRotAxis = (PointD3)cfg
                .get(strings[0]);
        float initialRadius = cfg.getFloat(
                strings[45], 0f);

        // On the first drag step the dragged corner and the starting radius are stored, so later
        // steps scale from fixed reference values.
        if (imgRotAxis == null) {
            PointF3 pWorld = getCornerPoint(
                    handleIndx, false);
            imgRotAxis = new PointD3(pWorld);
            cfg.set(strings[32],
                    imgRotAxis);
            initialRadius = getSizeZ(true);
            cfg.set(strings[15],
                    Float.valueOf(initialRadius));
        }

        PointD3 imgPos = new PointD3(getCenter());

        // The ratio comes from the pointer motion relative to the corner and the center; the new
        // radius is that ratio times the starting radius.
        double wym = LineRenderer.dragRatio(sp.startX, sp.startY,
                targetIndx, clicks, picture,
                imgRotAxis, imgPos,
                params);

        // Non-positive ratios are ignored, so a drag through the center cannot flip or collapse
        // the sphere; a ratio of 1.5 on radius 2 gives 3.
        if (wym > 0) {
            setMeasure(wym
                    * initialRadius, false);
            handled = true;
            firePropertyChange(SphereProperty.RADIUS,
                    Float.valueOf(initialRadius), true, false,
                    false);
        }
        return handled;
    }

    private boolean placeByScreen(Picture picture, int screenX,
            int screenY) {
        Settings params = getOwnSettings();
        boolean handled = false;
        PointD3 p0 = new PointD3(), p1 = new PointD3();
        Vec3d rayDir = new Vec3d(), rayDir2 = new Vec3d();
        // The screen point is unprojected into a ray start and direction using this shape's camera
        // settings.
        picture.getCamera(params).unproject(screenX, screenY, 0, 0, params, p0,
                p1, rayDir, rayDir2);
        Vec3d dBackP = new Vec3d(),
                dWinP = new Vec3d();
        picture.getViewVectors(dBackP, new PointD3(),
                dWinP, params);
        PointD3 ptWc = new PointD3(getCenter());
        // Geometry2.intersect is given the center with the back view vector and the ray start with
        // its direction; the distance from the center to the returned point becomes the new
        // radius.
        PointD3 pt = Geometry2
                .intersect(ptWc, dBackP, p0, rayDir);
        // With no intersection the radius is left unchanged and false is returned.
        if (pt != null) {
            // The radius before the change is kept to be reported as the old value.
            double radius = getSizeZ(true);
            double wym = Geometry2
                    .distanceBetween(ptWc, pt);
            setMeasure(wym, false);
            handled = true;
            firePropertyChange(
                    SphereProperty.RADIUS,
                    Double.valueOf(radius), true, false, false);
        }
        return handled;
    }

    @Override
    public boolean containsPoint(double x, double y, double z) {
        if (!hasValidRadius()) {
            return false;
        }
        PointF3 center = getCenter();
        // Squared distances are compared so no square root is needed; points on the surface count
        // as inside. Example: center at the origin, radius 2, point (1,1,1) gives 3 <= 4, inside.
        double r2 = Geometry2.distanceSquared(x, y, z,
                center.x, center.y,
                center.z);
        double r = getSizeZ(false);
        if (r2 <= r * r) {
            return true;
        }
        return false;
    }

    @Override
    public double distanceTo(double x, double y, double z) {
        if (!hasValidRadius()) {
            // An invalid sphere reports the largest distance so nearest-item searches skip it.
            return Double.MAX_VALUE;
        }
        // The point is moved into the local frame, its distance to the local origin is reduced by
        // halfSize and scaled, so inside points give a negative value.
        Matrix4 m = getInverseMatrix();
        double dist = Geometry2.distance(
                ArrayUtils.transformX(x, y, z, 1.0, (Matrix4f) m),
                ArrayUtils.transformY(x, y, z, 1.0, m),
                ArrayUtils.transformZ(x, y, z, 1.0, m),
                0.0, 0.0, 0.0);
        return getUnitScale() * (dist - halfSize);
    }

    @Override
    public VertexSink intersectRay(PointD3 rayOrigin, Vec3d rayDirection) {
        if (!hasValidRadius()) {
            return null;
        }
        VertexSink cp = SphereFit.intersectRay(rayOrigin,
                rayDirection, getPickOwner(), getSizeZ(false));
        if (cp == null) {
            return null;
        }
        // The hit carries the shape color as RGB, or 0 when no color is set.
        cp.setColor(getColor() != null
                ? (getColor().getRGB()) : 0);
        return cp;
    }

    @Override
    public boolean intersectsBox(BoundingBox2 bb) {
        if (!hasValidRadius()) {
            return false;
        }
        PointF3 imgOrigin = getCenter();
        return SphereFit.isInsideBox(bb,
                imgOrigin.getX(), imgOrigin.getY(),
                imgOrigin.getZ(),
                getSizeZ(false));
    }

    @Override
    public String getTypeName() {
        // The type name depends only on whether the attribute is present, not on its value.
        if (getAttribute(
                strings[24])
                != null) {
            return strings[1];
        }
        return strings[27];
    }

    @Override
    public List<String> describe(Matrix4Store mlg,
            String typeName, String ties) {
        List<String> output = new ArrayList<>();
        // The value labelled as height is the diameter, twice the radius.
        String heightText = ExportUtils
                .formatScaled(2.0f * getSizeZ(false), mlg);
        String radiusText = ExportUtils.formatScaled(getSizeZ(false),
                mlg);
        // Own references are used when present, otherwise the given ties, otherwise nothing.
        String contextLabel = "" + CollectionUtils.normalize(
                CollectionUtils.isEmpty(getRefs()) ? (CollectionUtils
                        .isEmpty(ties) ? "" : ties)
                        : getRefs());
        output.add(strings[33]
                + typeName + " " + contextLabel);

        if (!CollectionUtils.isEmpty(getTags()))
            output.add(
                    strings[26]
                            + ExportUtils.stripNewlines(getTags())
                            + "");

        output.add(strings[3]);
        output.add(strings[49]
                + formatPoint(getCenter(), mlg, null));
        output.add(strings[22] + heightText);
        output.add(strings[51] + radiusText);
        output.add(strings[41]);
        output.add(strings[35]
                + formatPoint(getCenter(), mlg, null));
        output.add(strings[23]);
        output.add(strings[7] + heightText);
        output.add(strings[17] + radiusText);
        output.add(strings[28]);
        return output;
    }

    @Override
    public int getHandleCount() {
        int count = KIND_COUNT * 4 + 1;
        return count;
    }

    @Override
    public int pickVertex(int x, int y, Picture picture,
            PointD3 pWorld, double pixelRange) {
        if (!hasValidRadius()) {
            return -1;
        }
        Project2 cp = getOwnSettings();
        // A matrix is passed on only when the settings exist and carry one.
        Matrix4Store m = (cp != null) && cp.hasMatrix()
                ? cp.getMatrix(false) : null;
        // Lower-face hits map to handles 2 to 5 and upper-face hits to 6 to 9, consistent with
        // getHandlePoint.
        int index = SnapSupport.nearestPointIndex(x, y,
                getCornerPoints(0, false), m, picture, pixelRange);
        if (index != -1)
            return 2 + index;
        index = SnapSupport.nearestPointIndex(x, y,
                getCornerPoints(1, false), m, picture, pixelRange);
        if (index != -1)
            return 2 + index + 4;
        return -1;
    }

    @Override
    public Bundle getUnitMesh() {
        Matrix4 m = getMatrix();
        // The radius scales a copy of the matrix uniformly along its three diagonal terms, so the
        // mesh from MeshFactory is sized by the matrix and the shape's own matrix stays unchanged.
        float radius = getScale();
        Matrix4 scaledM = new Matrix4(m);
        Matrix4 radiusMat = ArrayUtils.createMatrix();
        radiusMat.m00 *= radius;
        radiusMat.m11 *= radius;
        radiusMat.m22 *= radius;
        scaledM.mul(radiusMat);
        Bundle mesh = MeshFactory.create(3);
        Matrix4Store nm = new Matrix4Store(
                scaledM);
        mesh.setMatrix(nm);
        return mesh;
    }

    @Override
    public Bundle createMesh(
            boolean t2,
            boolean applyRotation, double tagLength, int projAxis1,
            double tScale, boolean nodePtOnly, boolean ptToPtTag) {
        // All options are ignored; the mesh is always the unit mesh placed by the shape matrix.
        return getUnitMesh();
    }
    @Override
    public boolean hasFill() { return true; }

    @Override
    public boolean isScalable() { return true; }
    @Override
    public boolean isResizable() { return true; }
    @Override
    public boolean isOrientable() { return false; }

    @Override
    public SolverBase buildCollisionShape(
            List<AbstractIndex> colliderList,
            List<AbstractTool> annotators,
            boolean worldView, int superSampling,
            Map<OctreeNode2, OctreeNode2> nodes,
            int splitValue) {
        SphereShape nrgc = new SphereShape(null,
                getOwnSettings());
        PointF3 center = getCenter();
        double r = getSizeZ(false);
        // The collision solid is a shell: an outer sphere of radius r + MARGIN is included and an
        // inner sphere of radius max(DEFAULT_SIZE, r - MARGIN) is excluded; for radius 5 and
        // margin m it spans 5 - m to 5 + m.
        double outer = r + Constants.MARGIN;
        nrgc.setCenter(center);
        nrgc.setMeasure(outer, false);
        nrgc.initialize();
        List shapes = new ArrayList<>();
        shapes.add(new Filter3(
                nrgc));
        List annotatorsLocal = new ArrayList<>();
        // Caller annotators are copied so adding the exclusion filter does not alter the caller's
        // list.
        if (annotators != null)
            annotatorsLocal.addAll(annotators);
        nrgc = new SphereShape(null, getOwnSettings());
        double inner = Math.max(Constants.DEFAULT_SIZE,
                r - Constants.MARGIN);
        nrgc.setCenter(center);
        nrgc.setMeasure(inner, false);
        nrgc.initialize();
        // The inner sphere is excluded so that only the shell remains
        annotatorsLocal.add(new Filter3(
                nrgc, CollisionMode.EXCLUDE));

        // The solver itself is parameterized with the true radius r, not the widened outer radius.
        double[] shape = SphereFit.toParams(
                center.x, center.y, center.z, r);
        SolverBase s = new SphereFit();
        s.setValues(shape);
        s.build(colliderList, shapes, annotatorsLocal,
                worldView, superSampling, getOwnSettings(), nodes, splitValue);
        return s;
    }

    public Node4 createScaledCopy(double delta) {
        // The offset is scaled to model units and added to the half size; halfSize 2, delta 0.5
        // and unit scale 1 give 2.5.
        double dst = delta * getUnitScale();
        SphereShape s = new SphereShape(null,
                getOwnSettings());
        s.resize(halfSize + dst, true);
        // Only the local matrix is copied; other attributes are not transferred.
        s.setMatrix(getLocalMatrix());
        s.initialize();
        return s;
    }

    static {
		// Fifty-four slots cover every index read in this class, the highest being 53.
		String[] ss = new String[54];
		int encIdx = 0;
		String enc = "";
		int splitLen = "".length();
		char separator = 16;
		int offset = -1;
		int key = 44;
		boolean lastBlock = false;
		// Every slot holds a non-null value before any decoding runs.
		java.util.Arrays.fill(ss, "");
		// The loop runs only when the current block holds characters.
		if (enc.length() > 0)
		for (;;) {
			offset++;
			// Each chunk starts just after offset and is separator characters long.
			String part = enc.substring(offset, offset + separator);
			char[] subs = part.toCharArray();
			int encOffset = 0;
			if (subs.length > 0)
			do {
				int mod;
				// The per-character value cycles through seven entries by position and is combined
				// with the block key.
				switch (encOffset % 7) {
				case 0:
					mod = 120;
					break;
				case 1:
					mod = 42;
					break;
				case 2:
					mod = 118;
					break;
				case 3:
					mod = 7;
					break;
				case 4:
					mod = 22;
					break;
				case 5:
					mod = 15;
					break;
				default:
					mod = 54;
				}
				subs[encOffset] = (char) (subs[encOffset] ^ (key ^ mod));
				encOffset++;
			} while (encOffset < subs.length);
			// Interned results fill the slots in order, so slot indices follow chunk order across
			// both blocks.
			ss[encIdx++] = new String(subs).intern();
			offset += separator;
			// While input remains, the character at offset gives the length of the next chunk.
			if (offset < splitLen) {
				separator = enc.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Second block, decoded with another key
			enc = "";
			splitLen = "".length();
			separator = 10;
			offset = -1;
			key = 17;
			lastBlock = true;
		}
		// The table is published before the constants below copy from it, so they read filled
		// slots.
		strings = ss;
		String[] sv = strings;
		DB_ENTRY_40 = sv[40];
		DB_ENTRY_16 = sv[16];
		NONE_MARKER = sv[25];
		DB_ENTRY_20 = sv[20];
		DB_ENTRY_11 = sv[11];
		DB_ENTRY_31 = sv[31];
		DB_ENTRY_53 = sv[53];
		DB_ENTRY_13 = sv[13];
	}
}
