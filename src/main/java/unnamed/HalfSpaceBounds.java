/*
 * A half-space bounded by a plane through origin with the given normal. Every distance comes from
 * planeDistance, the dot product of the offset from origin with normal. A point is inside when
 * that value is zero or negative. The methods for box bounds are not supported and throw.
 */
package unnamed;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

public class HalfSpaceBounds implements Marker {
    private PointD3 origin;
    private Vec3d normal;

    public HalfSpaceBounds(PointD3 origin, Vec3d normal) {
        super();
        // Keeps the caller's point object, so setPosition later changes that object in place.
        this.origin = origin;
        this.normal = normal;
        
    }

    @Override
    public boolean contains(double x, double y, double z) {
        // True when the signed distance is zero or negative. For example, with origin (0,0,0) and
        // normal (0,0,1), the point (1,2,-3) gives -3, which clamps to 0, so the point is inside.
        if (clampedDistance(x,y,z) <= 0) {
            return true;
        }
        return false;
    }

    @Override
    public double clampedDistance(double x, double y, double z) {
        return Math.max(0,planeDistance(x,y,z));
    }

    @Override
    public double distanceTo(double x, double y, double z) {
        return clampedDistance(x, y, z);
    }

    @Override
    public double planeDistance(double x, double y, double z) {
        Counter[] cache = getCache();
        Vec3d d = new Vec3d(x -origin.x, y-origin.y, z-origin.z);
        // Scaled by the normal's length, so this is a true distance only when normal has unit
        // length.
        double dist = Geometry2.dot(d, normal);
        // The static block sets a non-null cache, so the counter moves only after setCache(null).
        if (cache == null) {
            Counter.setValue(Counter.getValue() + 1);
        }
        return dist;
    }

    @Override
    public Matrix4 getBounds() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBounds(Matrix4 bounds) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Matrix4 computeBounds(Matrix4Store gl, ConfigStore config,
                                 boolean worldSpace, boolean ignoreGeometry, boolean ignoreEffect, boolean ignoreApp) {
        throw new UnsupportedOperationException();
    }

    private static Counter[] cache;
    static {
        if(getCache() ==null) {
            setCache(new Counter[3]);
        }
    }


    public static void setCache(Counter[] value) {
        cache = value;
    }

    public static Counter[] getCache() {
        return cache;
    }

    /**
     * The smallest signed distance over the box's corners. It returns positive infinity when the
     * box has no corners.
     */
    @Override
    public double minDistance(BoundingBox2 o) {
        PointF3[] pts = o.getCorners(false);
        double dist = Double.POSITIVE_INFINITY;
        for (PointF3 p : pts) {
            dist = Math.min(dist, signedDistance(p));
        }
        return dist;
    }

    @Override
    public boolean setPosition(float x, float y, float z, boolean fromAnimation) {
        origin.set(x,y,z);
        return true;
    }

    @Override
    public PointF3 getPosition() {
        return new PointF3(origin);
    }

    /**
     * Counts the corners inside the half-space. None gives EXCLUDED and all eight give INCLUDED.
     * Any other count gives PARTIALLY.
     */
    @Override
    public FilterResult classify(BoundingBox2 o) {
        PointF3[] pts = o.getCorners(false);
        int contains = 0;
        for (PointF3 p : pts) {
            if (containsPoint(p)) {
                contains++;
            }
        }
        if (contains == 0) {
            return FilterResult.EXCLUDED;
        }
        if (contains == 8) {
            return FilterResult.INCLUDED;
        }
        FilterResult result = FilterResult.PARTIALLY;
        if (Counter.getState() == 0) {
            setCache(new Counter[5]);
        }
        return result;
    }
}
