package unnamed;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.Point3Api;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Vec3f;
import bench.ComputeContext;

import org.jetbrains.annotations.NotNull;

import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.Tuple3f;

/**
 * Primitive shapes
 */
public class Elbow extends PrimitiveShape {

    public static final int TYPE_ID = 3410;
    private static final int VERSION = 3;

    private static int segments = 24;

    protected boolean closed = true;

    protected float innerRadius = 0;
    protected float outerRadius = 0;
    protected float angle = 0;

    protected float cosStart,sinStart;
    protected float tubeRadius;
    protected float arcRadius;

    protected PointF3 centerFace1 = null;
    protected Vec3f normalFace1 = null;

    protected PointF3 centerFace2 = null;
    protected Vec3f normalFace2 = null;

    protected float area;
    protected float volume;

    protected int faceCount1 = 0;
    protected int faceCount2 = 0;

    protected float boundingSize;

    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[34];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        int key = 75;
        boolean lastSource = false;
        java.util.Arrays.fill(decoded, "");
        if (source.length() > 0)
        while (true) {
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 42;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastSource) {
                break;
            }
            source = "";
            sourceLength = "".length();
            chunkLength = '\u0007';
            position = -1;
            key = 55;
            lastSource = true;
        }
        strings = decoded;
    }

    public float getTubeRadius(boolean withScale) {
        return scaledValue(tubeRadius,withScale);
    }

    public float getArcRadius(boolean withScale) {
        return scaledValue(arcRadius,withScale);
    }

    public PointF3 getCenterFace1(boolean withScale) {
        return scaledPoint(centerFace1,withScale);
    }

    public PointF3 getCenterFace2(boolean withScale) {
        return scaledPoint(centerFace2,withScale);
    }

    public Vec3f getNormalFace1(boolean withScale) {
        return scaledVector(normalFace1,withScale);
    }

    public Vec3f getNormalFace2(boolean withScale) {
        return scaledVector(normalFace2,withScale);
    }

    public void setRawInnerRadius(double radius) {
        this.innerRadius = (float)radius;
    }

    public void setRawOuterRadius(double radius) {
        this.outerRadius = (float)radius;
    }

    public void setRawAngle(double angle) {
        this.angle = (float)angle;
    }

    public float getInnerRadius(boolean withScale) {
        return scaledValue(innerRadius,withScale);
    }

    public float getOuterRadius(boolean withScale) {
        return scaledValue(outerRadius,withScale);
    }

    public float getArcAngle() {
        return angle;
    }

    public float getArcLength(boolean withScale) {
        return getArcAngle()*getArcRadius(withScale);
    }

    public void setInnerRadius(double baseRadius, boolean withScale) {

        if (!withScale)
            baseRadius /= getScale();

         innerRadius = (float)Math.min(Math.max(Constants.MIN_RADIUS, Math.abs(baseRadius)),outerRadius);

        invalidate(ElbowKey.RADIUS_AVE, null);
        invalidate(ElbowKey.RADIUS_TUBE, null);
    }

    public void setOuterRadius(double baseRadius, boolean withScale) {

        if (!withScale)
            baseRadius /= getScale();

        outerRadius = (float)Math.max(Math.max(Constants.MIN_RADIUS, Math.abs(baseRadius)),innerRadius);

        invalidate(ElbowKey.RADIUS_AVE, null);
        invalidate(ElbowKey.RADIUS_TUBE, null);
    }

    public void setAngle(double angle) {
        this.angle = (float)Math.max(Constants.MIN_ANGLE, Math.abs(angle));

        invalidate(ElbowKey.CENTER_FACE1, null);
        invalidate(ElbowKey.CENTER_FACE2, null);
        invalidate(ElbowKey.NORMAL_FACE1, null);
        invalidate(ElbowKey.NORMAL_FACE2, null);
    }

    @Override
    public PointF3 getVertex(int index, boolean withScale) {
        return null;
    }

    @Override
    public int getVertexCount() {
        return 0;
    }

    @Override
    public void reload() {
        recompute(true);
    }

    public void recompute(boolean force) {
        markDirty();
        updateGeometry();
        updateEdges(true);
    }

    public Elbow() {
    }

    public Elbow(AppContext3 appContext3, Settings settings) {
        super(appContext3, settings);

        setState(0L, false);

        resetType();
    }

    @Override
    public void init(AppContext3 appContext3, Settings settings) {
        super.init(appContext3, settings);

        resetType();
    }

    @Override
    public Stream<Key> keys() {
        return Stream.concat(super.keys(), Stream.of(ElbowKey.values()));
    }

    @Override
    @Deprecated
    public String formatKey(Key key, Header header) {
        ElbowKey type = key.as(ElbowKey.class);
        if(type == null) {
            return super.formatKey(key,header);
        }

        String value = strings[16];

        switch (type) {
            case RADIUS_INNER, RADIUS_OUTER, RADIUS_AVE, ANGLE -> value = Objects.toString(getValue(type));
            case CENTER_FACE1 -> value = formatValue(type);
            case CENTER_FACE2 -> value = formatValue(type);
            case NORMAL_FACE1 -> value = formatValue(type);
            case NORMAL_FACE2 -> value = formatValue(type);
            default -> {}
        }

        return header.format(key.toString(),value);
    }

    @Override
    public Object getValue(Key key) {

        boolean withScale = false;

        QuantityKey qtyType = key.as(QuantityKey.class);

        if (qtyType != null) {

            switch (qtyType) {
                case LIST_ELBOWS -> {}
                case RADIUS -> {}
                case DIAMETER -> {
                    return Binder.length(2*getTubeRadius(withScale));
                }
                case LENGTH -> {
                    return Binder.length(getArcLength(withScale));
                }
                case VOLUME -> {}
                default -> {}
            }
        }

        ElbowKey type = key.as(ElbowKey.class);
        if(type == null) {
            return super.getValue(key);
        }

        return switch (type) {
            case RADIUS_INNER -> Binder.length(getInnerRadius(withScale));
            case RADIUS_OUTER -> Binder.length(getOuterRadius(withScale));
            case RADIUS_AVE -> Binder.length(getArcRadius(withScale));
            case RADIUS_TUBE -> Binder.length(getTubeRadius(withScale));
            case ANGLE -> Binder.angle(getArcAngle());
            case CENTER_FACE1 -> getCenterFace1(withScale);
            case CENTER_FACE2 -> getCenterFace2(withScale);
            case NORMAL_FACE1 -> getNormalFace1(withScale);
            case NORMAL_FACE2 -> getNormalFace2(withScale);
            default -> {
                Log.LOGGER.error(strings[12] + getClass().getSimpleName() + strings[17] + key + ""); //$NON-NLS-1$ //$NON-NLS-2$
                yield null;
            }
        };

    }

    @Override
    public boolean setValue(Key key, Object value, boolean propagate) {
        ElbowKey type = key.as(ElbowKey.class);
        if(type == null) {
            return super.setValue(key,value,propagate);
        }

        boolean withScale = false;

        Object oldValue = getValue(key);

        switch (type) {
            case RADIUS_INNER -> {

                if(!(value instanceof FileCell qv))
                    return false;

                if(qv.is(Dimension2.LENGTH))
                     setInnerRadius(qv.lengthIn(LengthUnit.METRE).doubleValue(), withScale);
                else
                    return false;

            }
            case RADIUS_OUTER -> {

                if(!(value instanceof FileCell qv))
                    return false;

                if(qv.is(Dimension2.LENGTH))
                    setOuterRadius(qv.lengthIn(LengthUnit.METRE).doubleValue(), withScale);
                else
                    return false;

            }
            case ANGLE -> {

                if(!(value instanceof FileCell qv))
                    return false;

                if(qv.is(Dimension2.ANGLE))
                     setAngle(qv.angleIn(AngleUnit.RADIAN).doubleValue());
                else
                    return false;

            }

            default -> {
                Log.LOGGER.error(strings[19] + getClass().getSimpleName() + strings[20] + key + ""); //$NON-NLS-1$ //$NON-NLS-2$
                return false;
            }
        }

        notifyChange(key, oldValue, true, propagate, propagate);
        return true;

    }

    @Override
    public AccessMode getAccessMode(Key key, Object value) {
        ElbowKey type = key.as(ElbowKey.class);
        if(type == null) {
            return super.getAccessMode(key,value);
        }

        AccessMode mode = isReadOnly() ? AccessMode.READ_ONLY : AccessMode.ENABLED;

        return switch (type) {
            case NORMAL_FACE1 -> AccessMode.READ_ONLY;
            case NORMAL_FACE2 -> AccessMode.READ_ONLY;
            case CENTER_FACE1 -> AccessMode.READ_ONLY;
            case CENTER_FACE2 -> AccessMode.READ_ONLY;
            case RADIUS_OUTER -> mode;
            case RADIUS_INNER -> mode;
            case ANGLE -> mode;
            case RADIUS_AVE -> AccessMode.READ_ONLY;
            case RADIUS_TUBE -> AccessMode.READ_ONLY;
        };
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    @Override
    public void resetType() {
        setTypeFlag(false);
    }

    @Override
    public void updateGeometry() {

        Matrix4 m = getModelTransform();

        if (m == null)
            return;

        double angle = this.angle % 6.283185307179586;
        if (angle < 0) {
            angle += 6.283185307179586;
        }
        cosStart = (float) Math.cos(angle);
        sinStart = (float) Math.sin(angle);

        ShapeGeometry shapeGeometry = ShapeFactory.build((float) angle,innerRadius,outerRadius,segments,0.1308997f);

        tubeRadius = shapeGeometry.tubeRadius;
        arcRadius = shapeGeometry.arcRadius;

        faceCount1 = shapeGeometry.faceCount1;
        faceCount2 = shapeGeometry.faceCount2;
        centerFace1 = shapeGeometry.centerFace1;
        normalFace1 = shapeGeometry.normalFace1;
        centerFace2 = shapeGeometry.centerFace2;
        normalFace2 = shapeGeometry.normalFace2;
        area = shapeGeometry.area;
        volume = shapeGeometry.volume;

        // BOX
        localBounds = new BoundingBox2();
        worldBounds = new BoundingBox2();

        if (shapeGeometry.points != null) {
            for (PointF3 p : shapeGeometry.points) {
                localBounds.add((Point3Api) p); // non-rotated box
                PointF3 p2 = new PointF3(p);
                m.transform(p2); // compute the rotated box
                worldBounds.add((Point3Api) p2);
            }
        }

        // BOUNDING RADIUS

        if (worldBounds.isValid()) {
            boundingSize = 1.1f * getScale() * (float)Math.max(localBounds.sizeX(), Math.max(localBounds.sizeY(), localBounds.sizeZ()));
        }

        updateBuffers();
    }

    @Override
    public Object getShapeKey() {
        return ShapeKeys.of(innerRadius,outerRadius,angle,segments,closed);
    }

    @Override
    public PointF3[] getVertices(int quality,boolean withScale) {
        return null;
    }

    @Override
    public ArrayList<PointF3> getVertexList(int quality,boolean withScale) {
        return null;
    }

    @Override
    public float getBoundingSize() {
        return boundingSize;
    }

    @Override
    public void paint(Picture picture, Graphics2D g2) {
        super.paint(picture,g2);
    }

    @Override
    public void load(List<String> list, Context2 context) {

        this.innerRadius = 0;
        this.outerRadius = 0;
        this.angle = 0;
        Matrix4 stack = new Matrix4();
        stack.setIdentity();

        for (String line : list) {

            String[] tokens = line.split(strings[24]);
            String name = tokens[0];
            String value = tokens.length == 2 ? tokens[1] : "";

            if (name.equals(strings[29]) || name.equals(strings[10]) || name.equals(strings[3]) || name.equals(strings[0])) {
                ArrayUtils.parseTransform(tokens, stack);
            } else if (name.equals(strings[22])) {
                this.innerRadius = Float.parseFloat(value.trim());
            } else if (name.equals(strings[23])) {
                this.outerRadius = Float.parseFloat(value.trim());
            } else if (name.equals(strings[21])) {
                this.angle = Float.parseFloat(value.trim());
            } else if (name.equals(strings[15])) {
                if (Integer.parseInt(value.trim()) == 0) {
                    this.setClosed(false);
                } else {
                    this.setClosed(true);
                }
            }
        }

        setTransform(new Matrix4Store(stack));
        updateGeometry();
        updateEdges(true);

    }

    @Override
    public List<String> toLines() {

        List<String> list = ArrayUtils.transformLines(getModelTransform());

        list.add(strings[5] + innerRadius);
        list.add(strings[18] + outerRadius);
        list.add(strings[1] + angle);
        if (!closed)
            list.add(strings[26]);

        return list;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean canEdit(ConstraintDrawer drawer, Picture picture) {
        return !( drawer != null && drawer.isTransforming() );
    }

    @Override
    public void setTooltip(boolean tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public boolean contains(double x, double y,double z) {
        if (!isActive())
            return false;
        Matrix4 m = new Matrix4(getInverseTransform());
        double distanceToCircle  = ArrayUtils.circleDistance(x,y,z, 1,m);
        if (Math.abs(distanceToCircle) > tubeRadius)
            return false;

        double xv = ArrayUtils.localX(x, y, z, 1,(Matrix4f) m);
        double yv = ArrayUtils.localY(x, y, z, 1,m);
        double r = Math.sqrt(xv*xv+yv*yv);
        double cosA = xv / r;
        double sinA = yv / r;
        if (sinStart >= 0) {
            if (sinA < 0 || cosA < cosStart) return false;
        } else {
            if (sinA < 0 && cosA > cosStart) return false;
        }
        // radial distance from the arc center
        double radial = xv*cosA + yv*sinA;
        double distance2 = ((radial- arcRadius)*(radial- arcRadius) + distanceToCircle*distanceToCircle);

        if (distance2 <= tubeRadius*tubeRadius) {
            return true;
        }
        return false;
    }

    @Override
    public double distance(double x, double y, double z) {

        PointF3 geoReferencedLocalPoint = new PointF3((float) x, (float) y, (float) z);

        // coordinates => plan XY
        getInverseTransform().transform(geoReferencedLocalPoint);

        float r = (float) Math.sqrt(geoReferencedLocalPoint.x*geoReferencedLocalPoint.x+geoReferencedLocalPoint.y*geoReferencedLocalPoint.y);
        float cosA = geoReferencedLocalPoint.x/r;
        float sinA = geoReferencedLocalPoint.y/r;
        double a = Math.acos(cosA);
        if (sinA < 0)
            a = -a;
        // sector in [0;2PI]
        if (a < 0)
            a += 6.283185307179586;
        if (a > 6.283185307179586)
            a -= 6.283185307179586;

        float angle = 0;
        angle = this.angle%6.2831855f;
        if (angle < 0)
            angle += 6.283185307179586;
        if (a >= 0 && a <= angle) {
            return getScale()*((float)Geometry2.distance(geoReferencedLocalPoint,
                    new PointF3(
                            arcRadius*cosA,
                            arcRadius*sinA,
                            0f))-tubeRadius);
        }

        Vec3f norm;
        PointF3 pp;

        if (a < 0) {
            norm = normalFace1;
            pp = centerFace1;
        } else {
            norm = normalFace2;
            pp = centerFace2;
        }

        PointF3 p2 = Geometry2.projectOnPlane(geoReferencedLocalPoint, pp, norm,false);
        double dr = Geometry2.distance(p2,pp);

        if (dr <= tubeRadius) {
            return getScale()*Geometry2.distance(p2,geoReferencedLocalPoint);
        }
        Vec3f n1 = new Vec3f(p2.x-pp.x,p2.y-pp.y,p2.z-pp.z);
        n1.normalize();
        PointF3 p3 = new PointF3(pp.x+tubeRadius*n1.x,pp.y+tubeRadius*n1.y,pp.z+tubeRadius*n1.z);
        return getScale()*Geometry2.distance(p3,geoReferencedLocalPoint);
    }

    @Override
    public String getTypeName() {
        return strings[11];
    }

    @Override
    public int getFaceCount1() {
        return faceCount1;
    }

    @Override
    public int getFaceCount2()  {
        return faceCount2;
    }

    @Override
    public int getProfileCount1() {
        return faceCount1;
    }

     @Override
    public int getProfileCount2() {
        return faceCount2;
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        if (this.closed == closed)
            return;
        this.closed = closed;
        markDirty();
    }

    public void setClosedAndUpdate(boolean local, boolean fireEvent, boolean genericFire) {
        if (this.closed == local)
            return;
        this.closed = local;
        markDirty();

        if (fireEvent)
            fireChange(ChangeKind.RECALCULATE_SHAPE,false);

        if (genericFire)
            fireGenericChange(false);
    }

    @Override
    public Map<Key, String> getLabels() {
        Map<Key, String> map = super.getLabels();
        map.put(ElbowKey.RADIUS_OUTER, LocalizedText.format(strings[4], new Object[0]));
        map.put(ElbowKey.RADIUS_INNER, LocalizedText.format(strings[2], new Object[0]));
        map.put(ElbowKey.ANGLE,LocalizedText.format(strings[13], new Object[0]));
        return map;
    }

    @Override
    public Map<Key, String> getWidgets() {
        Map<Key, String> defaultWidgetMap = super.getWidgets();
        addWidget(ElbowKey.RADIUS_OUTER, defaultWidgetMap);
        addWidget(ElbowKey.RADIUS_INNER, defaultWidgetMap);
        addWidget(ElbowKey.ANGLE, defaultWidgetMap);
        return defaultWidgetMap;
    }

    @Override
    protected Matrix4 getBaseTransform() {
        return TransformUtils.flipRotationFCopy;
    }

    @Override
    public List<String> exportLines(Matrix4Store currentToScene, String layerName, String mapping) {
        List<String> list = new ArrayList<>();
        list.add(strings[27] + (mapping != null ? ' ' + mapping : ""));
        if (!CollectionUtils.isEmpty(getName())) {
            list.add(strings[28] + ExportUtils.stripNewlines(getName()) + "");
        }

        Matrix4 t4r = getOriginTransform();
        list.add(strings[31] + formatOrigin(t4r, currentToScene, null));

        list.add(strings[9] + formatAxes(currentToScene));

        list.add(strings[25] + ExportUtils.formatScaled(getInnerRadius(false), currentToScene));
        list.add(strings[6] + ExportUtils.formatScaled(getOuterRadius(false), currentToScene));
        list.add(strings[32] + ExportUtils.formatAngle(getArcAngle()));

        return list;

    }

    @Override
    public MeshData buildMesh(boolean smooth, boolean optimize, double tolerance, int quality, double maxAngle, boolean withNormals, boolean withTexture) {
        double angle = this.angle % 6.283185307179586;
        if (angle < 0) {
            angle += 6.283185307179586;
        }
        MeshData mesh = ShapeFactory.build((float) angle, innerRadius, outerRadius, segments, 0.1308997f).toMesh(closed);
        mesh.setSceneTransform(new Matrix4Store(getModelTransform()));
        return mesh;
    }

    @Override
    public boolean hasVolume() {
        return true;
    }

    public List<PointF3> getOutlinePoints() {
        Matrix4 m = getModelTransform();
        List<PointF3> points = ShapeFactory.outline(angle, innerRadius, outerRadius, 0.1308997f);
        List<PointF3> reversed = new ArrayList<>();
        for (int i=0,n=points.size(); i<n; i++) {
            reversed.add(points.get(n-1-i));
        }
        if (m != null) {
            for (PointF3 pt : reversed) {
                m.transform(pt);
            }
        }
        return reversed;
    }

    public static Matrix4 profileTransform(PointF3 centerLine, Vec3f orientation, int flag) {

        ExportProfile profile = new ExportProfile();
        profile.setOrigin((Tuple3f) centerLine);
        profile.setDirection(orientation,true);

        Matrix4 orProfile;
        Vec3d vN = null,vZ = null,vX = null;

        switch (flag) {
            case 0 -> {
                vN = profile.getNormalAxis();
                vZ = profile.getZAxis();
                vX = profile.getXAxis();
            }
            case 1 -> {
                vN = profile.getXAxis();
                vZ = profile.getNormalAxis();
                vX = profile.getZAxis();
            }
            default -> {
                vN = profile.getZAxis();
                vZ = profile.getXAxis();
                vX = profile.getNormalAxis();
            }
        }
        orProfile = ArrayUtils.frame(centerLine, new Vec3f(vN), new Vec3f(vZ), new Vec3f(vX));
        return orProfile;
    }

    @Override
    public int getCategory() {
        return 4;
    }

    @Override
    public List<String> getFormulas() {
        // inner radius in mm
        double length = getInnerRadius(false)*1000f;
        // outer radius in mm
        double radius = getOuterRadius(false)*1000f;
        // half the wall between inner and outer radius
        final double r = (radius-length)/2;
        radius -= r;
        List<String> formulas = new ArrayList<>();
        formulas.add(strings[30] + String.format(Locale.US, strings[8], radius) + strings[14] + String.format(Locale.US, strings[33], r) + strings[7] + String.format(Locale.US, strings[33], angle));
        return formulas;
    }

    @Override
    public void write(@NotNull WriterOptions writerOptions) {
        try {
            DataOutputStream output = writerOptions.getOutput();
            ArrayUtils.writeTransform(getModelTransform(), output,writerOptions.getEncoding(),writerOptions.getHeader());
            output.writeFloat(innerRadius);
            output.writeFloat(outerRadius);
            output.writeFloat(angle);
            output.writeBoolean(closed);

        } catch (Exception ex) {
            Log.LOGGER.error(Log.describe(ex));
        }
    }

    @Override
    public boolean read(DataInputStream input, String appName, String format) {

        try {
            setTransform(ArrayUtils.readTransform(input, false));

            this.innerRadius = input.readFloat();
            this.outerRadius = input.readFloat();
            this.angle = input.readFloat();
            this.closed = input.readBoolean();

            updateGeometry();
            updateEdges(true);

            return true;
        } catch (Exception e) {
            Log.LOGGER.debug(Log.describe(e));
            return false;
        }
    }

    @Override
    public int getStructSize() {
        return 15;
    }

    @Override
    public boolean writeStruct(ByteBuffer dataStruct) {

        dataStruct.putFloat(angle).putFloat(arcRadius).putFloat(tubeRadius);
        ComputeContext.putVector(dataStruct, normalFace1);
        ComputeContext.putPoint(dataStruct, centerFace1);
        ComputeContext.putVector(dataStruct, normalFace2);
        ComputeContext.putPoint(dataStruct, centerFace2);

        return true;

    }

    public double getArea(boolean withScale) {
        double area = getRawArea();
        if (withScale) {
            area /= getScale()*getScale();
        }
        return area;
    }
    @Override
    public double getRawArea() {
        return area;
    }

    public double getVolume(boolean withScale) {
        double volume = getRawVolume();
        if (withScale) {
            volume /= getScale()*getScale()*getScale();
        }
        return volume;
    }
    @Override
    public double getRawVolume() {
        return volume;
    }

}
