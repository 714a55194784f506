package unnamed;

import app.math.Direction3;
import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Vec3f;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * A right-handed orthonormal frame: an origin and three unit axes. It serves as a placement (local to world),
 * as a plane (origin and normal = z axis) and as a camera (eye = origin, looking along -z, up = y).
 * Local coordinates (u, v, w) map to origin + u*x + v*y + w*z.
 */
public class ExportProfile {

    /**
     * Shared by all users, and its setters change it for everyone, so copy it with the copy
     * constructor before editing.
     */
    public static final ExportProfile IDENTITY = new ExportProfile();

    /**
     * A new profile is the world frame: origin at zero, axes along world x, y and z.
     */
    private final PointD3 origin = new PointD3();
    private final Vec3d x = new Vec3d(1, 0, 0);
    private final Vec3d y = new Vec3d(0, 1, 0);
    private final Vec3d z = new Vec3d(0, 0, 1);

    public ExportProfile() {
    }

    /** The slots the axes take in a new export: each axis its own, in order (a new array to edit). */
    public static AxisOption[] defaultSlots() {
        // values() returns a new array each call, so editing it never changes another caller's
        // slots.
        return AxisOption.values();
    }

    public ExportProfile(ExportProfile other) {
        set(other);
    }

    /** The frame of a local-to-world matrix (its rotation columns, normalised, and its translation). */
    public ExportProfile(Matrix4Store m) {
        // Column 3 of the matrix is its translation.
        origin.set(m.m03, m.m13, m.m23);
        // Only the first two rotation columns are read and z is rebuilt from them. Scale and shear
        // are therefore dropped, and a mirrored matrix comes out right-handed. E.g. columns (2, 0,
        // 0) and (0, 3, 0) give x = (1, 0, 0), y = (0, 1, 0), z = (0, 0, 1).
        setAxes(new Vec3d(m.m00, m.m10, m.m20), new Vec3d(m.m01, m.m11, m.m21), true, true);
    }

    public ExportProfile(Matrix4 m) {
        this(new Matrix4Store(m));
    }

    public void set(ExportProfile other) {
        origin.set(other.origin);
        x.set(other.x);
        y.set(other.y);
        z.set(other.z);
    }

    public void copyFrom(ExportProfile other) {
        set(other);
    }

    // ---- origin ----

    public PointD3 getOrigin() {
        // Getters hand out copies, so changing them leaves the frame as it is.
        return new PointD3(origin);
    }

    public PointF3 getOriginF() {
        return new PointF3(origin);
    }

    public PointD3 getLocation() {
        return getOrigin();
    }

    public PointF3 getPosition() {
        return getOriginF();
    }

    public PointD3 getCenter() {
        return getOrigin();
    }

    public Vec3d getEye() {
        return new Vec3d(origin);
    }

    /** The point one unit in front of the eye. */
    public PointD3 getTarget() {
        // The camera looks along -z: origin (0, 0, 5) with z = (0, 0, 1) gives target (0, 0, 4).
        return new PointD3(origin.x - z.x, origin.y - z.y, origin.z - z.z);
    }

    public void setOrigin(Tuple3d p) {
        origin.set(p);
    }

    public void setOrigin(Tuple3f p) {
        origin.set(p.x, p.y, p.z);
    }

    public void setOrigin(PointD3 p) {
        origin.set(p);
    }

    public void setPosition(Tuple3d p) {
        setOrigin(p);
    }

    public void setCenter(Tuple3d p) {
        setOrigin(p);
    }

    public void setEye(Tuple3d p) {
        setOrigin(p);
    }

    public void moveTo(Tuple3d p) {
        setOrigin(p);
    }

    // ---- axes ----

    public Vec3d getXAxis() {
        return new Vec3d(x);
    }

    public Vec3d getYAxis() {
        return new Vec3d(y);
    }

    public Vec3d getZAxis() {
        return new Vec3d(z);
    }

    public Vec3f getXAxisF() {
        return new Vec3f(x);
    }

    public Vec3f getYAxisF() {
        return new Vec3f(y);
    }

    public Vec3f getZAxisF() {
        return new Vec3f(z);
    }

    public Vec3f getFirstAxis() {
        return getXAxisF();
    }

    public Vec3f getSecondAxis() {
        return getYAxisF();
    }

    public Vec3f getThirdAxis() {
        return getZAxisF();
    }

    public Vec3d getPrimaryAxis() {
        return getXAxis();
    }

    public Vec3d getSecondaryAxis() {
        return getYAxis();
    }

    public Vec3d getNormalAxis() {
        return getZAxis();
    }

    public Vec3d getAxisX() {
        return getXAxis();
    }

    public Vec3d getAxisY() {
        return getYAxis();
    }

    public Vec3d getAxisZ() {
        return getZAxis();
    }

    public Vec3d getDirX() {
        return getXAxis();
    }

    public Vec3d getDirY() {
        return getYAxis();
    }

    public Vec3d getDirZ() {
        return getZAxis();
    }

    public Vec3d xAxis() {
        return getXAxis();
    }

    public Vec3d yAxis() {
        return getYAxis();
    }

    public Vec3d zAxis() {
        return getZAxis();
    }

    public Vec3d normal() {
        return getZAxis();
    }

    public Vec3d getNormal() {
        return getZAxis();
    }

    /** The frame's z axis (the normal of its plane; a camera looks along its opposite). */
    public Vec3d getAxis() {
        return getZAxis();
    }

    public Vec3d getUpVector() {
        return getYAxis();
    }

    public Vec3f getRight() {
        return getXAxisF();
    }

    /** The first (x) axis, along which the frame points. */
    public Vec3f getDirection() {
        return getXAxisF();
    }

    public Vec3d getUp() {
        return getYAxis();
    }

    public Vec3d getForward() {
        return getZAxis();
    }

    /**
     * Sets the x axis along {@code first} and the y axis along {@code second}; z completes the right-handed frame.
     * With {@code normalize} the inputs are scaled to unit length, with {@code orthogonalize} the y axis is made
     * perpendicular to x first; otherwise the caller vouches for it.
     */
    public void setAxes(Vec3d first, Vec3d second, boolean normalize, boolean orthogonalize) {
        Vec3d a = new Vec3d(first);
        Vec3d b = new Vec3d(second);
        // Orthogonalising needs a unit x, since the projection below removes b's part along a only
        // when a has unit length.
        if (normalize || orthogonalize) {
            a.normalize();
        }
        if (orthogonalize) {
            // Subtracts b's component along a: first (2, 0, 0) and second (1, 1, 0) give a = (1,
            // 0, 0), b = (0, 1, 0).
            b.scaleAdd(-b.dot(a), a, b);
        }
        if (normalize || orthogonalize) {
            b.normalize();
        }
        x.set(a);
        y.set(b);
        // Parallel first and second give a zero cross product, which has no unit direction. Even
        // when x and y are left unnormalised, z is still normalised.
        z.cross(x, y);
        z.normalize();
    }

    public void setAxes(Vec3f first, Vec3f second, boolean normalize, boolean orthogonalize) {
        setAxes(new Vec3d(first), new Vec3d(second), normalize, orthogonalize);
    }

    public void setAxes(Vec3f first, Vec3d second, boolean normalize, boolean orthogonalize) {
        setAxes(new Vec3d(first), second, normalize, orthogonalize);
    }

    public void setBasis(Vec3d right, Vec3d up, boolean normalize, boolean orthogonalize) {
        setAxes(right, up, normalize, orthogonalize);
    }

    public void configure(Vec3d first, Vec3d second, boolean normalize, boolean orthogonalize) {
        setAxes(first, second, normalize, orthogonalize);
    }

    /**
     * Sets the z axis along {@code dir} (scaled to unit length when {@code normalize}); y is then the direction
     * closest to world up (or world y when {@code dir} is vertical) and x = y cross z.
     */
    public void setAxis(Direction3 dir, boolean normalize) {
        Vec3d n = new Vec3d(dir.toVector3d());
        if (normalize) {
            n.normalize();
        }
        // World z serves as up unless the direction is within about 26 degrees of vertical (|n.z|
        // >= 0.9 for a unit n). There world y is taken, which keeps the projection away from zero.
        Vec3d ref = Math.abs(n.z) < 0.9 ? new Vec3d(0, 0, 1) : new Vec3d(0, 1, 0);
        Vec3d up = new Vec3d();
        // Removes ref's part along n. Dividing by n's squared length keeps this right for a
        // non-unit n, and means a zero direction cannot be used.
        up.scaleAdd(-ref.dot(n) / n.lengthSquared(), n, ref);
        up.normalize();
        Vec3d right = new Vec3d();
        // up cross n gives x, so that x cross y = z. E.g. n = (1, 0, 0) gives up = (0, 0, 1) and
        // right = (0, 1, 0).
        right.cross(up, n);
        right.normalize();
        x.set(right);
        y.set(up);
        // Without normalize, z keeps the direction's length while x and y are unit.
        z.set(n);
    }

    public void setNormal(Direction3 dir, boolean normalize) {
        setAxis(dir, normalize);
    }

    public void setNormal(Vec3d dir, boolean normalize) {
        setAxis(dir, normalize);
    }

    public void setDirection(Direction3 dir, boolean normalize) {
        setAxis(dir, normalize);
    }

    public void setDirection(Vec3d dir, boolean normalize) {
        setAxis(dir, normalize);
    }

    public void setDirection(Vec3f dir, boolean normalize) {
        setAxis(dir, normalize);
    }

    public void setForward(Direction3 dir, boolean normalize) {
        setAxis(dir, normalize);
    }

    public void setOrientation(Direction3 dir, boolean normalize) {
        setAxis(dir, normalize);
    }

    /** Sets the z axis along the direction, as {@link #setAxis(Direction3, boolean)}. */
    public void load(Direction3 dir, boolean normalize) {
        setAxis(dir, normalize);
    }

    /** Makes the frame orthonormal again about its normal (z axis), e.g. after its axes were changed one by one. */
    public void update() {
        // Keeps only the normal's direction and rebuilds x and y from it, so changes made to x or
        // y alone are lost.
        setNormal(getNormal(), true);
    }

    /** The frame as its local-to-world matrix, as {@link #toMatrix()}. */
    public Matrix4Store build() {
        return toMatrix();
    }

    /**
     * Sets one axis (U, V or W: a rotation column of the matrix) to the value, scaled to unit length, and
     * makes the frame orthonormal again: the other axis the slots let be edited is made perpendicular to it,
     * and the axis in the tertiary slot is derived from the two as their cross product (right-handed).
     * A zero value or the fourth direction leaves the matrix unchanged.
     */
    public static void applyAxis(Vec3f value, Direction direction, AxisOption[] slots, Matrix4 matrix) {
        int edited = direction.ordinal();
        // Ordinals above 2 are the fourth direction. A zero value has no direction to normalise.
        if (edited > 2 || value == null || value.lengthSquared() == 0) {
            return;
        }
        Vec3d[] axes = new Vec3d[3];
        for (int i = 0; i < 3; i++) {
            // The axes are the rotation columns. The translation and the bottom row are neither
            // read nor written.
            axes[i] = new Vec3d(matrix.getElement(0, i), matrix.getElement(1, i), matrix.getElement(2, i));
        }
        axes[edited] = new Vec3d(value.x, value.y, value.z);
        axes[edited].normalize();
        int derived = 2;
        // Only the first three slots count. With several TERTIARY slots the last one wins, and
        // with none, axis 2 is derived.
        for (int i = 0; i < 3 && slots != null && i < slots.length; i++) {
            if (slots[i] == AxisOption.TERTIARY) {
                derived = i;
            }
        }
        if (derived == edited) {
            // The edited axis is never overwritten. The one before it cyclically is derived
            // instead, e.g. editing 0 derives 2.
            derived = (edited + 2) % 3;
        }
        // Indices 0 + 1 + 2 sum to 3, so this is the remaining one: edited 0 and derived 2 give
        // kept 1.
        int kept = 3 - edited - derived;
        Vec3d k = axes[kept];
        k.scaleAdd(-k.dot(axes[edited]), axes[edited], k);
        // The kept axis was (nearly) parallel to the new one, so a world axis not close to it is
        // projected instead.
        if (k.lengthSquared() < 1e-12) {
            k.set(Math.abs(axes[edited].x) < 0.9 ? new Vec3d(1, 0, 0) : new Vec3d(0, 1, 0));
            k.scaleAdd(-k.dot(axes[edited]), axes[edited], k);
        }
        k.normalize();
        Vec3d d = new Vec3d();
        // The cross order follows the cyclic order x, y, z so the frame stays right-handed. E.g.
        // edited 1 and kept 0 give d = x cross y for derived 2.
        if ((edited + 1) % 3 == kept) {
            d.cross(axes[edited], k);
        } else {
            d.cross(k, axes[edited]);
        }
        axes[derived] = d;
        for (int i = 0; i < 3; i++) {
            // Written back as floats, so double precision is lost here.
            matrix.setElement(0, i, (float) axes[i].x);
            matrix.setElement(1, i, (float) axes[i].y);
            matrix.setElement(2, i, (float) axes[i].z);
        }
    }

    // ---- matrices ----

    /** The local-to-world matrix: axes as columns, origin as translation. */
    public Matrix4Store toMatrix() {
        // Axes become columns, the inverse of the Matrix4Store constructor for an orthonormal
        // frame. Only m33 of the bottom row is set here.
        Matrix4Store m = new Matrix4Store();
        m.m00 = x.x; m.m01 = y.x; m.m02 = z.x; m.m03 = origin.x;
        m.m10 = x.y; m.m11 = y.y; m.m12 = z.y; m.m13 = origin.y;
        m.m20 = x.z; m.m21 = y.z; m.m22 = z.z; m.m23 = origin.z;
        m.m33 = 1;
        return m;
    }

    public Matrix4Store getMatrix() {
        return toMatrix();
    }

    // ---- local to world ----

    public PointD3 toWorld(double u, double v, double w) {
        return new PointD3(origin.x + u * x.x + v * y.x + w * z.x,
                origin.y + u * x.y + v * y.y + w * z.y,
                origin.z + u * x.z + v * y.z + w * z.z);
    }

    public PointD3 toWorld(double u, double v, int w) {
        return toWorld(u, v, (double) w);
    }

    public PointD3 localToParent(double u, double v, double w) {
        return toWorld(u, v, w);
    }

    public PointD3 parentToLocal(PointD3 p) {
        return toLocal(p);
    }

    public PointD3 pointAt(double u, double v, double w) {
        return toWorld(u, v, w);
    }

    public PointD3 transform(double u, double v, int w) {
        return toWorld(u, v, (double) w);
    }

    public double toWorldX(double u, double v, double w) {
        return origin.x + u * x.x + v * y.x + w * z.x;
    }

    public double toWorldY(double u, double v, double w) {
        return origin.y + u * x.y + v * y.y + w * z.y;
    }

    public double toWorldZ(double u, double v, double w) {
        return origin.z + u * x.z + v * y.z + w * z.z;
    }

    public Vec3d toWorldVector(double u, double v, double w) {
        // A direction ignores the origin.
        return new Vec3d(u * x.x + v * y.x + w * z.x, u * x.y + v * y.y + w * z.y, u * x.z + v * y.z + w * z.z);
    }

    /** The length of the world vector as the profile's plane shows it (its components along x and y). */
    public double measure(double vx, double vy, double vz) {
        // The normal component is dropped: (3, 4, 12) on a frame with world axes measures 5.
        double u = vx * x.x + vy * x.y + vz * x.z, v = vx * y.x + vy * y.y + vz * y.z;
        return Math.sqrt(u * u + v * v);
    }

    /** Whether the other profile lies in this one's plane: normals within the angle (radians), origin within the distance. */
    public boolean isCoplanar(ExportProfile other, double angle, double distance) {
        Vec3d n = other.zAxis();
        PointD3 o = other.getOrigin();
        // The absolute value lets opposite normals count as parallel. Only the other origin's
        // distance to this plane is tested.
        double cos = Math.abs(n.x * z.x + n.y * z.y + n.z * z.z);
        return cos >= Math.cos(angle) && Math.abs(signedDistance(o.x, o.y, o.z)) <= distance;
    }

    /** The four corners of the rectangle [u, u+width] x [v, v+height] at height w, counter-clockwise. */
    public List<PointF3> corners(double u, double v, double w, double width, double height) {
        List<PointF3> result = new ArrayList<>(4);
        result.add(new PointF3(toWorld(u, v, w)));
        result.add(new PointF3(toWorld(u + width, v, w)));
        result.add(new PointF3(toWorld(u + width, v + height, w)));
        result.add(new PointF3(toWorld(u, v + height, w)));
        return result;
    }

    // ---- world to local ----

    private double along(Vec3d axis, double px, double py, double pz) {
        // The offset from the origin dotted with the axis. This is a local coordinate because the
        // axes are unit and perpendicular.
        return (px - origin.x) * axis.x + (py - origin.y) * axis.y + (pz - origin.z) * axis.z;
    }

    public PointD3 toLocal(PointD3 p) {
        // Inverts toWorld because the axes are orthonormal, so projecting on each axis recovers u,
        // v and w.
        return new PointD3(along(x, p.x, p.y, p.z), along(y, p.x, p.y, p.z), along(z, p.x, p.y, p.z));
    }

    public PointF3 toLocal(PointF3 p) {
        return new PointF3(toLocal(new PointD3(p)));
    }

    /** Local u of a world point given as {x, y, z}. */
    public double toU(double[] p) {
        return along(x, p[0], p[1], p[2]);
    }

    /** Local v of a world point given as {x, y, z}. */
    public double toV(double[] p) {
        return along(y, p[0], p[1], p[2]);
    }

    public double projectX(PointD3 p) {
        return along(x, p.x, p.y, p.z);
    }

    public double projectY(PointD3 p) {
        return along(y, p.x, p.y, p.z);
    }

    /** Local w: negative in front of a camera frame. */
    public double projectDepth(PointD3 p) {
        return along(z, p.x, p.y, p.z);
    }

    public double projectX(PointF3 p) {
        return along(x, p.x, p.y, p.z);
    }

    public double projectY(PointF3 p) {
        return along(y, p.x, p.y, p.z);
    }

    public double projectDepth(PointF3 p) {
        return along(z, p.x, p.y, p.z);
    }

    /** Signed distance of a point to the plane through the origin normal to z. */
    public double distanceTo(PointD3 p) {
        return along(z, p.x, p.y, p.z);
    }

    /** Signed distance of the point (px, py, pz) to the plane. */
    public double signedDistance(double px, double py, double pz) {
        return along(z, px, py, pz);
    }

    /** Unsigned distance of the point (px, py, pz) to the plane. */
    public double distanceTo(double px, double py, double pz) {
        return Math.abs(signedDistance(px, py, pz));
    }

    public double projectU(double px, double py, double pz) {
        return along(x, px, py, pz);
    }

    public double projectV(double px, double py, double pz) {
        return along(y, px, py, pz);
    }

    /** Local w (along the normal) of the world point (px, py, pz). */
    public double projectW(double px, double py, double pz) {
        return along(z, px, py, pz);
    }

    /** Turns the frame round to face the opposite way: the normal (z) and x reverse, y stays. */
    public void flip() {
        x.negate();
        // Negating two axes keeps the frame right-handed, as (-x) cross y = -z. Reversing z alone
        // would not.
        z.negate();
    }

    /**
     * The four corners (world coordinates, counter-clockwise about z) of the width by height rectangle
     * parallel to the frame's plane, centred on the local point (u, v, w).
     */
    public List<PointF3> createRect(double u, double v, double w, double width, double height) {
        List<PointF3> corners = new ArrayList<>(4);
        double hu = 0.5 * width, hv = 0.5 * height;
        corners.add(new PointF3(toWorld(u - hu, v - hv, w)));
        corners.add(new PointF3(toWorld(u + hu, v - hv, w)));
        corners.add(new PointF3(toWorld(u + hu, v + hv, w)));
        corners.add(new PointF3(toWorld(u - hu, v + hv, w)));
        return corners;
    }

    /** Local coordinates of the world point (px, py, pz). */
    public PointD3 projectPoint(double px, double py, double pz) {
        return new PointD3(along(x, px, py, pz), along(y, px, py, pz), along(z, px, py, pz));
    }

    /** Height of a point over the plane, i.e. its coordinate along the normal. */
    public double project(PointD3 p) {
        // Signed, as distanceTo(PointD3) is, so it is negative below the plane.
        return distanceTo(p);
    }

    @Override
    public String toString() {
        return "ExportProfile[origin=" + origin + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    /** The components of the world vector (dx, dy, dz) along the frame's axes. */
    public Vec3d toLocal(double dx, double dy, double dz) {
        // A direction, not a point: the origin is not subtracted, unlike toLocal(PointD3).
        return new Vec3d(dx * x.x + dy * x.y + dz * x.z, dx * y.x + dy * y.y + dz * y.z, dx * z.x + dy * z.y + dz * z.z);
    }
}
