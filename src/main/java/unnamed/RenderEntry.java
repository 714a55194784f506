package unnamed;

import org.jogamp.java3d.BranchGroup;

/**
 * What a node shows in one picture under one filter context: the batch of points, the cloud
 * drawing it, the group drawing the node's bounds, and the filter result and mode it was built for.
 */
public class RenderEntry {

    final OctreeNode2 node;
    final Picture picture;
    final CurveContext context;
    /**
     * Only batch, mode and result can change after construction.
     */
    PointBatch batch;
    final PointCloud2 cloud;
    final BranchGroup boundsGroup;
    private FilterResult result;
    short mode;

    public RenderEntry(OctreeNode2 node, Picture picture, CurveContext context, PointBatch batch,
                       PointCloud2 cloud, BranchGroup boundsGroup, FilterResult result, short mode) {
        this.node = node;
        this.picture = picture;
        this.context = context;
        this.batch = batch;
        this.cloud = cloud;
        this.boundsGroup = boundsGroup;
        this.result = result;
        this.mode = mode;
    }

    public FilterResult getResult() {
        return result;
    }

    public void setResult(FilterResult result) {
        this.result = result;
    }

    /** Whether the points must be built again: a partial result is rebuilt always, others when they or the mode change. */
    public boolean needsUpdate(FilterResult newResult, short newMode) {
        // A partial result always asks for a rebuild, even with the same result and mode.
        return newResult != result || newResult == FilterResult.PARTIALLY || newMode != mode;
    }

    /** Adds the cloud and the bounds to the layer. */
    public void attach(LayerGroup2 layer) {
        layer.addOverlay(cloud, boundsGroup);
    }

    /** Takes the cloud and the bounds out of the layer. */
    public void detachFrom(LayerGroup2 layer) {
        layer.removeOverlay(cloud, boundsGroup);
    }
}
