package unnamed;

/**
 * A pick through a point cloud along a ray: the ray, the range of distances along it in which a
 * point counts, how far off the ray a point may lie, the view's projection (2 for a parallel view,
 * where that distance is not scaled by the depth), whether faces turned away are skipped, the id
 * of the candidate to look for, and whether only loaded nodes are searched.
 */
public class CloudPickRequest {

    public final Projection ray;
    public final double minClipDistance;
    public final double maxClipDistance;
    public final double tolerance;
    /**
     * 2 is a parallel view, where the off-ray distance is not scaled by depth.
     */
    public final int projection;
    public final boolean backCull;
    public final int candidateId;
    public final boolean loadedOnly;

    /**
     * All fields are final, so a request can't change once built.
     */
    public CloudPickRequest(Projection ray, double minClipDistance, double maxClipDistance, double tolerance, int projection, boolean backCull, int candidateId, boolean loadedOnly) {
        this.ray = ray;
        this.minClipDistance = minClipDistance;
        this.maxClipDistance = maxClipDistance;
        this.tolerance = tolerance;
        this.projection = projection;
        this.backCull = backCull;
        this.candidateId = candidateId;
        this.loadedOnly = loadedOnly;
    }
}
