/*
 * Models a solid built on a sphere, with its measures taken from a SphericalCapMesh. updateBounds
 * builds a 24-segment mesh from radius and height, copies the mesh's measures into fields, and
 * derives local and world boxes from them; createGeometry refreshes those bounds before it builds
 * a renderable mesh. contains and distanceToSurface map a world point through the inverse
 * transform. They then test it against a sphere of radius halfHeight centred at (0, 0,
 * coneVolume), above the z = 0 plane. writeParameters writes whatever values the last updateBounds
 * or setRadius left.
 */
package unnamed;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Direction3;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.Transform3D;

public class SphericalCap extends RadialShape {
    /**
     * Used as the z coordinate of the sphere centre in contains and distanceToSurface.
     */
    private float coneVolume;
    /**
     * Used as the sphere radius in the point tests; set by setRadius, and replaced by the mesh
     * value on each updateBounds that finds a transform.
     */
    private float halfHeight;

    public static final int typeId = 3415;

    @Override
    public int getTypeId() {
        return typeId;
    }

    /**
     * Computed once at class load by decode and returned by getTypeName.
     */
    private static final String typeName = decode("");

    // XOR-decodes a packed string constant
    private static String decode(final String packed) {
        final char[] chars = packed.toCharArray();
        int i = 0;

        // The length guard keeps the do-while from touching index 0 of an empty array; each char
        // is XORed with 10 combined with a mask that cycles every seven positions.
        if (chars.length > 0)
        do {
            final int mask;

            switch (i % 7) {
            case 0:
                mask = 47;

                break;
            case 1:
                mask = 78;

                break;
            case 2:
                mask = 43;

                break;
            case 3:
                mask = 30;

                break;
            case 4:
                mask = 120;

                break;
            case 5:
                mask = 125;

                break;
            default:
                mask = 71;

                break;
            }

            chars[i] = (char) (chars[i] ^ (10 ^ mask));
            i++;
        }
        while (i < chars.length);

        return new String(chars).intern();
    }

    public SphericalCap() {
        super();
    }

    public SphericalCap(final AppContext3 appContext, final Settings settings) {
        super(appContext, settings);

        initState(0L, false);
        applyDefaults();
    }

    @Override
    public void updateBounds() {
        final Matrix4 spatial = getTransform();

        // Without a transform no measures or bounds are recomputed, so the previous values stay.
        if (spatial == null) {
            return;
        }

        // A 24-segment mesh without render geometry (false) is built only to read its measures,
        // then disposed.
        final SphericalCapMesh sphereGeometry = new SphericalCapMesh(radius, height, 24, false);

        surfaceArea = sphereGeometry.getSurfaceArea();
        horizontalCrossSectionArea = sphereGeometry.getCrossSectionArea();
        coneVolume = sphereGeometry.getConeVolume();
        radius = sphereGeometry.getRadius();
        halfHeight = sphereGeometry.getHalfHeight();
        sphereGeometry.dispose();

        localBounds = new BoundingBox2();

        // The x/y half-width is halfHeight when height exceeds it, otherwise radius: height 3 and
        // halfHeight 2 give ±2 in x and y, with z spanning 0 to 3.
        final double distance = height > halfHeight ? halfHeight : radius;

        final PointD3 min = new PointD3(-distance, -distance, 0.0);
        final PointD3 max = new PointD3(distance, distance, height);

        localBounds.expand(min);
        localBounds.expand(max);

        worldBounds = localBounds.transformed(localBounds, new Matrix4Store(spatial));

        if (worldBounds.isValid()) {
            // Sizes 4, 4 and 3 at scale 1 give 1.1 × min(4, max(4, 3)) = 4.4.
            boundingExtent = getScale() * 1.1f * (float) Math.min(localBounds.getSizeX(), Math.max(localBounds.getSizeY(), localBounds.getSizeZ()));
        }

        onBoundsChanged();
    }

    @Override
    public Transform3D getBoundsTransform() {
        // Relies on worldBounds set by an earlier updateBounds.
        return createTransform(worldBounds.getCenter());
    }

    @Override
    public Object createGeometry() {
        // Runs first so the mesh below uses the current radius and height.
        updateBounds();

        final List<Object> model = new ArrayList<>();
        // Unlike the mesh in updateBounds, this one is built with geometry (true) and is not
        // disposed; the list stays empty when the mesh produces none.
        final SphericalCapMesh sphereGeometry = new SphericalCapMesh(radius, height, 24, true);

        if (sphereGeometry.getGeometry() != null) {
            model.add(sphereGeometry.getGeometry());
        }

        return model;
    }

    public void setRadius(final float r) {
        // Writes halfHeight, the sphere radius used by contains and distanceToSurface, not the
        // radius field.
        halfHeight = r;
    }

    public void setScaledRadius(final float r, final boolean scaled) {
        // With scaled false the value is divided by the scale: r 2 at scale 4 stores 0.5.
        final float s = scaled ? r : r / getScale();

        setRadius(s);
    }

    public void setShape(final Vec3d direction) {
        final ExportProfile profile = new ExportProfile();

        // The Vec3d must be a Direction3 at run time, or the cast throws ClassCastException.
        profile.load((Direction3) direction, true);

        applyProfile(profile.build());
    }

    @Override
    public double distanceToSurface(
        final double x,
        final double y,
        final double z
    ) {
        final String[] stringPool = VoxelGrid.getStringPool();

        if (!isActive()) {
            // An inactive shape reports a large fixed distance, so it ranks far from any point.
            return 1E10;
        }

        final PointF3 point = new PointF3((float) x, (float) y, (float) z);

        getInverseTransform().transform(point);

        final double radialSquared = (point.x * point.x) + (point.y * point.y);

        // Below the base plane the result is the distance to a disc of the given radius at z = 0.
        // Local point (3, 4, -1) with radius 2 gives radial 5, offset 3 and √(1 + 9) ≈ 3.16,
        // before scaling.
        if (point.z < 0) {
            final float radial = (float) Math.sqrt(radialSquared);
            final float bottomCapDist = Math.max(radial - radius, 0);

            return getScale() * Math.sqrt((point.z * point.z) + (bottomCapDist * bottomCapDist));
        }

        final PointF3 center = new PointF3(0, 0, coneVolume);
        final double centerDistance = Geometry2.distance(center, point);
        double surfaceDistance;

        // Inside the sphere the result is 0 when VoxelGrid.getStringPool returned non-null,
        // otherwise the negative depth below the surface.
        if (centerDistance < halfHeight) {
            surfaceDistance = 0.0;

            if (stringPool == null) {
                surfaceDistance = centerDistance - halfHeight;
            }
        }
        else {
            surfaceDistance = centerDistance - halfHeight;
        }

        return getScale() * surfaceDistance;
    }

    @Override
    public boolean contains(
        final double x,
        final double y,
        final double z
    ) {
        if (!isActive()) {
            return false;
        }

        final PointF3 point = new PointF3((float) x, (float) y, (float) z);

        getInverseTransform().transform(point);

        // Points below the base plane are outside whatever the sphere test would say.
        if (point.z < 0) {
            return false;
        }

        final PointF3 center = new PointF3(0, 0, coneVolume);
        final double distanceSquared = Geometry2.distanceSquared(center, point);

        // Comparing squared distances avoids a square root.
        if (distanceSquared <= halfHeight * halfHeight) {
            return true;
        }

        return false;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public Map<Key, String> getAttributes() {
        return super.getAttributes();
    }

    @Override
    public Map<Key, String> getDefaultAttributes() {
        return super.getDefaultAttributes();
    }

    @Override
    public int getCategoryId() {
        return 6;
    }

    @Override
    public int getKindId() {
        return 3;
    }

    @Override
    public boolean writeParameters(final ByteBuffer buffer) {
        // Writes 12 bytes in the order radius, halfHeight, coneVolume and advances the buffer
        // position.
        buffer
            .putFloat(radius)
            .putFloat(halfHeight)
            .putFloat(coneVolume);

        return true;
    }
}
