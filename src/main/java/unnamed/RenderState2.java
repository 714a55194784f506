package unnamed;

import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The state of the point cloud rendering of one 3D view, as the performance overlay shows and
 * tunes it: how nodes are chosen and walked, the budget of a frame, the range of levels drawn,
 * the times of the last frames and the nodes they drew. The debug switches are shared by all views.
 */
public class RenderState2 {
    /** While set, the views keep the nodes they have and choose no new ones. */
    public static final AtomicBoolean frozen = new AtomicBoolean(false);
    /**
     * volatile, so a change made on one thread is seen by the others without locks.
     */
    private static volatile boolean showFrustum;
    private static volatile boolean colorize;

    private ErrorMetric metric = ErrorMetric.BOUNDING_BOX_INTERSECTS_FRUSTUM;
    private boolean oldSort;
    private Mode walkMode = Mode.DEFAULT;
    private final Budget budget;
    private int rangeStart = 0;
    /**
     * Levels 0 to 15 are drawn by default.
     */
    private int rangeEnd = 15;
    private DoubleSummaryStatistics mainStats = new DoubleSummaryStatistics();
    private DoubleSummaryStatistics auxStats = new DoubleSummaryStatistics();
    private List<PriorityResult> drawn = new ArrayList<>();
    private volatile int version;

    public RenderState2(Budget budget) {
        this.budget = budget;
    }

    public static boolean isShowFrustum() {
        return showFrustum;
    }

    public static void setShowFrustum(boolean show) {
        showFrustum = show;
    }

    /** Whether nodes are drawn in a colour of their level. */
    public static boolean isColorize() {
        return colorize;
    }

    public static void setColorize(boolean on) {
        colorize = on;
    }

    public ErrorMetric getMetric() {
        return metric;
    }

    /** Sets how nodes are rated; with {@code refresh} the view draws again at once. */
    public void setMetric(ErrorMetric metric, boolean refresh) {
        // Without refresh the metric counts from the next refresh on.
        this.metric = metric;
        if (refresh) {
            refresh();
        }
    }

    public boolean isOldSort() {
        return oldSort;
    }

    public void setOldSort(boolean oldSort) {
        this.oldSort = oldSort;
    }

    public Mode getWalkMode() {
        return walkMode;
    }

    public void setWalkMode(Mode walkMode) {
        // null falls back to DEFAULT, so getWalkMode never gives null.
        this.walkMode = walkMode == null ? Mode.DEFAULT : walkMode;
    }

    public Budget getBudget() {
        return budget;
    }

    /** The first level of the tree drawn. */
    public int getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    /** The last level of the tree drawn. */
    public int getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    /** Times of the main pass of the frames since the last flush, in milliseconds. */
    public synchronized DoubleSummaryStatistics getMainStats() {
        // Returns the live statistics; flush replaces them, so an object got earlier no longer
        // counts new frames.
        return mainStats;
    }

    /** Times of the second pass (loading, sorting) of the frames since the last flush, in milliseconds. */
    public synchronized DoubleSummaryStatistics getAuxStats() {
        return auxStats;
    }

    /** Counts the times of one frame, and the nodes it drew. */
    public synchronized void recordFrame(double mainMillis, double auxMillis, List<PriorityResult> nodes) {
        mainStats.accept(mainMillis);
        auxStats.accept(auxMillis);
        // A copy, so the caller changing its list later does not change the histogram; null counts
        // as no nodes.
        drawn = nodes == null ? new ArrayList<>() : new ArrayList<>(nodes);
    }

    /** Asks the view to choose its nodes and draw again. */
    public void refresh() {
        // Only a change of the number matters to the view, not its value.
        version++;
    }

    /** The number of refreshes asked so far; a view draws again when it changes. */
    public int getVersion() {
        return version;
    }

    /** Drops the times counted so far, which no longer tell about the current settings. */
    public synchronized void flush() {
        mainStats = new DoubleSummaryStatistics();
        auxStats = new DoubleSummaryStatistics();
    }

    /** The histogram of the point counts of the nodes drawn in the last frame. */
    public synchronized HistogramRenderer getRenderer() {
        // The largest count tops the histogram; 0 when nothing was drawn.
        long max = 0;
        for (PriorityResult node : drawn) {
            max = Math.max(max, node.getCount());
        }
        HistogramRenderer renderer = new HistogramRenderer(255, null, max);
        // Another copy, so the renderer keeps its entries after the next frame.
        renderer.setEntries(new ArrayList<>(drawn));
        return renderer;
    }
}
