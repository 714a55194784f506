/*
 * Base for view projectors that accept an octree node when its near angular size, seen from the
 * transform point, reaches the threshold. computeRange does the geometry, meetsThreshold compares
 * its x value with the threshold, and intersect pairs each accepted node with the priority from
 * applyAsDouble. Subclasses supply applyAsDouble and getCycle, and may replace meetsThreshold with
 * their own rule.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;
import app.math.Label;
import app.math.PointD2;
import app.math.PointD3;

public abstract class ThresholdFilter implements ViewProjector
{
    protected final PointD3 transform;
    protected final double threshold;
    protected boolean enabled;
    protected Project2 source;

    public PointD3 getTransform()
    {
        return this.transform;
    }

    @Override
    public Project2 getModel()
    {
        return this.source;
    }

    protected ThresholdFilter(PointD3 transform, Project2 source, double threshold)
    {
        this.threshold = threshold;
        this.transform = transform;
        this.source = source;
    }

    @Override
    public boolean equals(Object other)
    {
        if(other instanceof ThresholdFilter filter)
        {
            // The source must be the same instance, the transform must be equal and the threshold
            // must match exactly.
            if(this.source == filter.source && this.transform.equals(filter.transform) && this.threshold == filter.threshold)
            {
                return true;
            }
            return false;

        }

        // Anything that is not a ThresholdFilter falls back to the inherited equality check.
        return super.equals(other);
    }

    // x: near angular size (infinite when inside the bounds), y: far angular size, z: near distance, w: far distance
    public static Label computeRange(PointD3 eye, OctreeNode2 node)
    {
        BoundingBox2 bounds = node.getBounds(true);
        // Worked case: with extent 4, the half extent is 2. At distance 10 with radius 2, the near
        // distance is 8 and the far distance is 12, giving x = 2*2/8 = 0.5 and y = 2*2/12 ≈ 0.333.
        double halfExtent = 0.5D*node.getExtent();
        double radius = bounds.getRadius();
        double distance = Geometry2.distance(eye, bounds.getCenter());
        double nearDistance = distance - radius;
        double farDistance = distance + radius;
        double nearRatio = halfExtent/nearDistance;
        double farRatio = halfExtent/farDistance;
        // A near distance below EPSILON, including a negative one when the eye lies within the
        // bounding sphere, replaces the near ratio with infinity. Any finite threshold then
        // accepts the node.
        if(nearDistance < Constants.EPSILON) {
            return new Label(Double.POSITIVE_INFINITY, 2.0D*farRatio, nearDistance, farDistance);
        }

        return new Label(2.0D*nearRatio, 2.0D*farRatio, nearDistance, farDistance);
    }

    public static double getX(Label label)
    {
        return label.x;
    }

    public static double getY(Label label)
    {
        return label.y;
    }

    public static double getZ(Label label)
    {
        return label.z;
    }

    public static double getW(Label label) {
        return label.w;
    }

    protected boolean meetsThreshold(Node5 node)
    {
        boolean b;
        // Uses >=, so a near size exactly equal to the threshold passes.
        if(getX(computeRange(this.transform, (OctreeNode2)node)) >= this.threshold)
        {
            b = true;
        }
        else
        {
            b = false;
        }
        return b;
    }

    @Override
    @Nullable
    public PriorityResult intersect(Node5 node) {
        // Rejected nodes return null, so applyAsDouble is only evaluated for nodes that pass.
        if(!this.meetsThreshold(node)) {
            return null;
        }

        double priority = this.applyAsDouble(node);
        return new PriorityResult(((OctreeNode2)node), priority);
    }

    /**
     * SmoothThresholdFilter returns the pair (2π, π).
     */
    public abstract PointD2 getCycle();

    @Override
    public synchronized void setRendering(boolean enabled) {
        this.enabled = enabled;
    }
}
