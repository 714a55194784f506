package unnamed;

/**
 * What the renderer may spend on one frame: the total number of points, the points per node,
 * what is built for each node ({@link Filter4#SHOW_POINTS}, {@link Filter4#SHOW_BOUNDS}) and the
 * style the points are drawn in.
 */
public class Budget {

    private long limit;
    private long pointLimit;
    private int flags;
    private int style;

    public Budget(long limit, long pointLimit, int flags, int style) {
        this.limit = limit;
        this.pointLimit = pointLimit;
        this.flags = flags;
        this.style = style;
    }

    /** The most points drawn in a frame. */
    public long getLimit() {
        return limit;
    }

    /** The most points drawn of one node. */
    public long getPointLimit() {
        return pointLimit;
    }

    public int getFlags() {
        return flags;
    }

    public int getStyle() {
        return style;
    }

    public boolean isShowBounds() {
        // True whenever the SHOW_BOUNDS bit is set, whatever other bits are set too.
        return (flags & Filter4.SHOW_BOUNDS) != 0;
    }

    public void setShowBounds(boolean show) {
        // Changes only the SHOW_BOUNDS bit; every other bit of the flags stays as it was.
        flags = show ? flags | Filter4.SHOW_BOUNDS : flags & ~Filter4.SHOW_BOUNDS;
    }
}
