package unnamed;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointF3;

import java.util.function.Predicate;

/**
 * A region of space that selects shapes and points: tools keep one as their target, collision and
 * filtering tasks ask it what lies inside. As a predicate it accepts the cloud points inside it.
 */
public interface Marker extends Predicate<Point2> {

    boolean contains(double x, double y, double z);

    /** Distance outside the region, 0 inside. */
    double clampedDistance(double x, double y, double z);

    double distanceTo(double x, double y, double z);

    /** Signed distance to the region's boundary, negative inside. */
    double planeDistance(double x, double y, double z);

    Matrix4 getBounds();

    void setBounds(Matrix4 bounds);

    Matrix4 computeBounds(Matrix4Store gl, ConfigStore config,
                          boolean worldSpace, boolean ignoreGeometry, boolean ignoreEffect, boolean ignoreApp);

    double minDistance(BoundingBox2 box);

    boolean setPosition(float x, float y, float z, boolean fromAnimation);

    PointF3 getPosition();

    FilterResult classify(BoundingBox2 box);

    /** The scene object whose space this region is, null for a region of its own. */
    default Node4 getOwner() {
        return null;
    }

    @Override
    default boolean test(Point2 p) {
        // A cloud point counts when its coordinates lie inside the region.
        return contains(p.getX(), p.getY(), p.getZ());
    }

    default boolean containsPoint(PointF3 p) {
        return contains(p.x, p.y, p.z);
    }

    default double signedDistance(PointF3 p) {
        return planeDistance(p.x, p.y, p.z);
    }

    /** Whether the box reaches into the region; the box is in the coordinates of the given project. */
    default boolean intersects(BoundingBox2 box, Project2 project) {
        // Any box not EXCLUDED counts, partial overlap included; the default ignores the project.
        return classify(box) != FilterResult.EXCLUDED;
    }

    /** Whether the box lies wholly inside the region. */
    default boolean contains(BoundingBox2 box, Project2 project) {
        // Only INCLUDED counts; the default ignores the project.
        return classify(box) == FilterResult.INCLUDED;
    }

    default boolean containsPoint(double x, double y, double z, Project2 project) {
        // The default ignores the project.
        return contains(x, y, z);
    }
}
