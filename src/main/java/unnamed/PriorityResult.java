package unnamed;

/**
 * An octree node chosen for drawing or reading, with the priority its projector gave it (higher first)
 * and, for histograms, the number of points it stands for.
 */
public class PriorityResult implements Comparable<PriorityResult> {

    private final OctreeNode2 node;
    private final long count;
    private final double priority;
    /**
     * Null until attachContext is called.
     */
    private CurveContext context;

    public PriorityResult(OctreeNode2 node, double priority) {
        // A null node counts as 0 points.
        this(node, node != null ? node.getCount() : 0L, priority);
    }

    public PriorityResult(OctreeNode2 node, long count, double priority) {
        this.node = node;
        this.count = count;
        this.priority = priority;
    }

    public OctreeNode2 getNode() {
        return node;
    }

    public long getCount() {
        return count;
    }

    public double getPriority() {
        return priority;
    }

    /** Remembers the scene context the node was found in. */
    public void attachContext(CurveContext context) {
        this.context = context;
    }

    public CurveContext getContext() {
        return context;
    }

    /** Higher priorities sort first. */
    @Override
    public int compareTo(PriorityResult other) {
        // The arguments are swapped to sort in descending order: priorities 3.0 and 7.5 sort as
        // 7.5, then 3.0. NaN sorts first. Equal priorities compare as equal, so a sorted set keeps
        // only one of them.
        return Double.compare(other.priority, priority);
    }
}
