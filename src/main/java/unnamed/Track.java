package unnamed;

import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

import java.util.Objects;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Point3d;

/**
 * A viewing frustum: an eye, the direction it looks in, an up direction, the half opening angles across
 * and up, and the near and far distances (the far one may be infinite). It decides which octree nodes a view
 * can see and shows itself as a wire frame.
 */
public class Track {

    /** Length the wire frame draws an infinite frustum with. */
    private static final double DISPLAY_DEPTH = 1.0;

    private final PointD3 center;
    private final Vec3d direction;
    private final Vec3d up;
    private final Vec3d right;
    private final double halfX;
    private final double halfY;
    private final double near;
    private final double far;

    /**
     * up need not be unit length or perpendicular to direction, but it must not be parallel to it,
     * or right comes out zero. The frame is rebuilt orthonormal: right = direction × up, then up =
     * right × direction.
     */
    public Track(PointD3 center, Vec3d direction, Vec3d up, double halfX, double halfY, double near, double far) {
        this.center = new PointD3(center);
        this.direction = new Vec3d(direction);
        this.direction.normalize();
        this.right = new Vec3d();
        this.right.cross(this.direction, up);
        this.right.normalize();
        this.up = new Vec3d();
        this.up.cross(this.right, this.direction);
        this.halfX = halfX;
        this.halfY = halfY;
        this.near = near;
        this.far = far;
    }

    /** The given frustum moved by a transform. */
    public Track(Track base, Matrix4Store transform) {
        this(moved(base.center, transform), turned(base.direction, transform), turned(base.up, transform),
                base.halfX, base.halfY, base.near, base.far);
    }

    /**
     * A null transform gives an unmoved copy. The same holds in turned.
     */
    private static PointD3 moved(PointD3 p, Matrix4Store m) {
        PointD3 r = new PointD3(p);
        if (m != null) {
            m.transform(r);
        }
        return r;
    }

    private static Vec3d turned(Vec3d v, Matrix4Store m) {
        Vec3d r = new Vec3d(v);
        if (m != null) {
            m.transform(r);
        }
        return r;
    }

    /** World size of one of {@code pixels} pixels spanning the opening {@code angle}, at unit distance. */
    public static double scaleFor(double angle, int pixels) {
        // Example: a 90° angle over 1000 pixels gives 2·tan(45°)/1000 = 0.002. Math.max keeps a
        // pixel count of 0 from dividing by zero.
        return 2.0 * Math.tan(0.5 * angle) / Math.max(1, pixels);
    }

    public static double pixelScale(double angle, int pixels) {
        return scaleFor(angle, pixels);
    }

    /** Size of one pixel at unit distance when the image is {@code width} pixels across. */
    public double scaleWidth(double width) {
        // halfX is already the half angle, so no 0.5 factor here. Example: halfX = 45°, width 500
        // gives 2/500 = 0.004.
        return 2.0 * Math.tan(halfX) / Math.max(1.0, width);
    }

    public PointD3 getCenter() {
        return new PointD3(center);
    }

    public PointD3 getEyePoint() {
        return getCenter();
    }

    /** The viewing direction, as a camera frame's negated z axis. */
    public Vec3d getViewNormal() {
        return new Vec3d(direction);
    }

    /** Width over height of the image plane. */
    public double getAspectRatio() {
        // Equal half angles give 1.
        return Math.tan(halfX) / Math.tan(halfY);
    }

    /** The image plane at unit distance from the eye, in view coordinates centred on the viewing axis. */
    public BoundingBox3 getImagePlane() {
        BoundingBox3 plane = new BoundingBox3();
        plane.addPointXY(-Math.tan(halfX), -Math.tan(halfY));
        plane.addPointXY(Math.tan(halfX), Math.tan(halfY));
        return plane;
    }

    /** The point of the image plane (unit distance) at the given view coordinates. */
    public PointD3 unproject(PointD2 p) {
        // eye + direction + x·right + y·up; direction is unit length, so the point lies at
        // distance 1 along the axis.
        return new PointD3(center.x + direction.x + p.x * right.x + p.y * up.x,
                center.y + direction.y + p.x * right.y + p.y * up.y,
                center.z + direction.z + p.x * right.z + p.y * up.z);
    }

    /** View coordinates on the image plane of a point, null when it lies behind the eye. */
    public PointD2 project(PointD3 p) {
        double[] l = local(p.x, p.y, p.z);
        // l[2] is the depth along the viewing direction. Points on or next to the eye plane count
        // as behind, which keeps the division below from blowing up.
        if (l[2] <= 1e-12) {
            return null;
        }
        return new PointD2(l[0] / l[2], l[1] / l[2]);
    }

    public boolean intersectsSphere(double x, double y, double z, double radius) {
        return isInside(new PointD3(x, y, z), radius);
    }

    public Vec3d getCentre() {
        return new Vec3d(center);
    }

    /** The viewing direction. */
    public Vec3d getOffset() {
        return new Vec3d(direction);
    }

    /** The up direction. */
    public Vec3d getAxis() {
        return new Vec3d(up);
    }

    /** The full opening angles, across (x) and up (y). */
    public PointD2 getExtent() {
        return new PointD2(2.0 * halfX, 2.0 * halfY);
    }

    /** The near distance. */
    public double getStartAngle() {
        return near;
    }

    /** The far distance. */
    public double getEndAngle() {
        return far;
    }

    public double getViewDepth() {
        return far - near;
    }

    // ---- containment ----

    private double[] local(double x, double y, double z) {
        // Dot products with the orthonormal frame give coordinates along right, up and direction,
        // in that order.
        double dx = x - center.x, dy = y - center.y, dz = z - center.z;
        return new double[] {
            dx * right.x + dy * right.y + dz * right.z,
            dx * up.x + dy * up.y + dz * up.z,
            dx * direction.x + dy * direction.y + dz * direction.z };
    }

    /** Signed distances of a local point to the frustum's planes, positive inside. */
    private double[] planeDistances(double[] p) {
        // The side planes' normals, such as (cos halfX, 0, sin halfX), are unit length, so the
        // values are true distances. isInside relies on that when it compares them with the
        // radius. An infinite far never rejects anything.
        double cx = Math.cos(halfX), sx = Math.sin(halfX);
        double cy = Math.cos(halfY), sy = Math.sin(halfY);
        return new double[] {
            p[0] * cx + p[2] * sx,
            -p[0] * cx + p[2] * sx,
            p[1] * cy + p[2] * sy,
            -p[1] * cy + p[2] * sy,
            p[2] - near,
            Double.isInfinite(far) ? Double.POSITIVE_INFINITY : far - p[2] };
    }

    /** Whether the sphere reaches into the frustum. */
    public boolean isInside(PointD3 c, double radius) {
        // A sphere is rejected only when it lies wholly outside one plane. A sphere just outside
        // near an edge or corner can still report true.
        for (double d : planeDistances(local(c.x, c.y, c.z))) {
            if (d < -radius) {
                return false;
            }
        }
        return true;
    }

    /** Whether the whole box lies inside the frustum. */
    public boolean containsBounds(BoundingBox2 box) {
        return classify(box) == FilterResult.INCLUDED;
    }

    /** Where the box lies with respect to the frustum; UNKNOWN for an invalid box. */
    public FilterResult classify(BoundingBox2 box) {
        // EXCLUDED needs every corner outside the same plane. A box outside but straddling two
        // planes comes out PARTIALLY.
        if (!BoundingBox2.isValid(box)) {
            return FilterResult.UNKNOWN;
        }
        PointF3[] corners = box.getCorners(true);
        boolean allInside = true;
        // One counter per plane, in planeDistances' order.
        int[] outside = new int[6];
        for (PointF3 c : corners) {
            double[] d = planeDistances(local(c.x, c.y, c.z));
            for (int i = 0; i < d.length; i++) {
                if (d[i] < 0) {
                    outside[i]++;
                    allInside = false;
                }
            }
        }
        for (int count : outside) {
            if (count == corners.length) {
                return FilterResult.EXCLUDED;
            }
        }
        return allInside ? FilterResult.INCLUDED : FilterResult.PARTIALLY;
    }

    // ---- projection ----

    /**
     * World to view coordinates: x and y divided by the tangents of the half angles, so that the visible
     * region is [-1, 1] across and up at unit depth along z.
     */
    public Matrix4Store getProjection() {
        // Rows are right/tan(halfX), up/tan(halfY) and direction, with translation −rows·center.
        // Example: a point at depth 2 on the right edge has local x = 2·tan(halfX), so x becomes 2
        // and x/z = 1.
        double tx = Math.tan(halfX), ty = Math.tan(halfY);
        Matrix4Store m = new Matrix4Store();
        m.m00 = right.x / tx; m.m01 = right.y / tx; m.m02 = right.z / tx;
        m.m10 = up.x / ty; m.m11 = up.y / ty; m.m12 = up.z / ty;
        m.m20 = direction.x; m.m21 = direction.y; m.m22 = direction.z;
        m.m03 = -(m.m00 * center.x + m.m01 * center.y + m.m02 * center.z);
        m.m13 = -(m.m10 * center.x + m.m11 * center.y + m.m12 * center.z);
        m.m23 = -(m.m20 * center.x + m.m21 * center.y + m.m22 * center.z);
        m.m33 = 1;
        return m;
    }

    /**
     * Adds the screen positions (view x and y over depth) of the box's corners to {@code out}.
     * @return false when a corner lies behind the near distance, so that the box has no proper projection
     */
    public boolean projectBounds(BoundingBox2 box, BoundingBox3 out) {
        Matrix4Store m = getProjection();
        for (PointF3 c : box.getCorners(true)) {
            Point3d p = new Point3d(c.x, c.y, c.z);
            m.transform(p);
            // Math.max makes a near distance of 0 still reject corners at or behind the eye. When
            // false is returned, out may already hold earlier corners.
            if (p.z <= Math.max(near, 1e-9)) {
                return false;
            }
            out.addPointXY(p.x / p.z, p.y / p.z);
        }
        return true;
    }

    // ---- display ----

    /** The frustum as a wire frame: the four side edges and the far (or display-depth) rectangle. */
    public BranchGroup buildNode() {
        BranchGroup group = new BranchGroup();
        // updateNode calls removeAllChildren and addChild on the group once it may be live, which
        // needs write and extend. ALLOW_DETACH lets a live group be taken out of the scene.
        group.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        group.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        group.setCapability(BranchGroup.ALLOW_DETACH);
        group.addChild(new Shape3D(edges()));
        return group;
    }

    public void updateNode(BranchGroup group) {
        group.removeAllChildren();
        group.addChild(new Shape3D(edges()));
    }

    private LineArray edges() {
        // An infinite frustum is drawn cut off at DISPLAY_DEPTH.
        double depth = Double.isInfinite(far) ? DISPLAY_DEPTH : far;
        double w = depth * Math.tan(halfX), h = depth * Math.tan(halfY);
        Point3d[] corner = new Point3d[4];
        // The corners go round the rectangle, so (i + 1) % 4 is always an adjacent corner.
        double[][] signs = { { -1, -1 }, { 1, -1 }, { 1, 1 }, { -1, 1 } };
        for (int i = 0; i < 4; i++) {
            double sx = signs[i][0] * w, sy = signs[i][1] * h;
            corner[i] = new Point3d(center.x + depth * direction.x + sx * right.x + sy * up.x,
                    center.y + depth * direction.y + sx * right.y + sy * up.y,
                    center.z + depth * direction.z + sx * right.z + sy * up.z);
        }
        // 16 vertices: for each of the 4 corners, a side edge and a rectangle edge, two vertices
        // per line.
        LineArray lines = new LineArray(16, LineArray.COORDINATES);
        int v = 0;
        for (int i = 0; i < 4; i++) {
            lines.setCoordinate(v++, new Point3d(center));
            lines.setCoordinate(v++, corner[i]);
            lines.setCoordinate(v++, corner[i]);
            lines.setCoordinate(v++, corner[(i + 1) % 4]);
        }
        return lines;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Track t)) {
            return false;
        }
        // Exact double comparison, on the normalized frame. It uses the same fields as hashCode.
        return center.equals(t.center) && direction.equals(t.direction) && up.equals(t.up)
                && halfX == t.halfX && halfY == t.halfY && near == t.near && far == t.far;
    }

    @Override
    public int hashCode() {
        return Objects.hash(center, direction, up, halfX, halfY, near, far);
    }
}
