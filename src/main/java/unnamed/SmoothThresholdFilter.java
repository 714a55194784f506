/*
 * Accepts octree nodes by the near angular size that ThresholdFilter.computeRange measures from
 * the stored eye point, and turns that size into a priority. Nodes below the threshold get
 * priority 0 and are rejected, while larger ones get a positive value. test, meetsThreshold and
 * intersect all rest on applyAsDouble being positive. withSettings and withTransform return new
 * filters and leave this one unchanged.
 */
package unnamed;

import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;

public class SmoothThresholdFilter extends ThresholdFilter {
    public SmoothThresholdFilter(PointD3 transform, Project2 source, double threshold) {
        super(transform, source, threshold);
    }

    @Override
    public boolean test(Node5 node) {
        return this.meetsThreshold(node);
    }

    @Override
    public ViewProjector withSettings(Encoding encoding, ErrorMetric metric) {
        return new SmoothThresholdFilter(this.transform, this.source, this.threshold);
    }

    @Override
    protected boolean meetsThreshold(Node5 node) {
        boolean result;
        // A node passes exactly when applyAsDouble is positive. A ratio below 1 gives 0 and fails,
        // and an infinite near size gives 1 and passes.
        if(this.applyAsDouble(node) > 0.0D) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public double applyAsDouble(Node5 node) {
        double nearSize = computeRange(this.transform, (OctreeNode2)node).x;
        double value;
        // An infinite near size means the eye sits inside the node's bounds, so the node gets the
        // top priority of 1.
        if(nearSize == Double.POSITIVE_INFINITY) {
            value = 1.0D;
        } else {
            // For example, with threshold 0.1 and near size 0.3, the ratio is 3, which falls
            // inside the input range 1 to 5 passed to mapRange.
            double ratio = nearSize / this.threshold;
            if(ratio < 1.0D) {
                value = 0.0D;
            } else {
                value = CollectionUtils.mapRange(ratio, 1.0D, 5.0D, 0.01D, 1.0D);
            }
        }

        return value;
    }

    @Override
    public PriorityResult intersect(Node5 node) {
        return this.meetsThreshold(node)?new PriorityResult(((OctreeNode2)node), this.applyAsDouble(node)):null;
    }

    /**
     * Holds 2π and π. getCycle returns this one shared instance.
     */
    public static final PointD2 CYCLE = new PointD2(6.283185307179586D, 3.141592653589793D);

    @Override
    public PointD2 getCycle() {
        return CYCLE;
    }

    @Override
    public ViewProjector withTransform(Project2 target, Matrix4Store extra) {
        // Moves the eye point from this filter's model space toward the target, folding in the
        // extra matrix. When the combined result is null, the copied eye point is kept unchanged.
        Matrix4Store combined = Session2.current().transformBetween(this.getModel(), target);
        combined = ArrayUtils.combine(new Matrix4Store[]{extra, combined});
        PointD3 moved = new PointD3(this.transform);
        if(combined != null) {
            combined.transform(moved);
        }

        return new SmoothThresholdFilter(moved, target, this.threshold);
    }

    @Override
    public ErrorMetric mode() {
        return ErrorMetric.EYE_BASED;
    }
}
