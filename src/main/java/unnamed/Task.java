package unnamed;

import app.math.PointD3;
import app.math.Vec3d;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class holding the shared state of a task: origin, normal, settings context, items and
 * progress data. Concrete specialisations extend this class with their own limits.
 */
public class Task {
    public static final float coarseTolerance = 0.01f;
    public static final float mediumTolerance = 0.05f;
    public static final float fineTolerance = 0.1f;
    public static final float tinyTolerance = 0.0001f;

    // Epsilon
    public static final float epsilon = 0.000001f;

    protected PointD3 origin;

    /**
     * Plane normal.
     */
    public Vec3d normal;

    protected Settings context;

    public boolean visible;

    private List<AbstractIndex> items;

    public Path outputPath;


    /**
     * Working fields
     */

    public ProgressPanel solver;

    public float score;

    /**
     * Returns the origin.
     */

    public PointD3 getOrigin() {
        return origin;
    }

    /**
     * Initializes this task with a copy of the given origin and the settings context.
     *
     * @param origin origin; it is copied
     * @param context settings context
     */
    public void setup(PointD3 origin, Settings context) {
        this.origin = new PointD3(origin);
        this.context = context;
    }

    public Settings getContext() {
        return this.context;
    }

    /**
     * Completion flag.
     */
    public boolean finished;

    /**
     * Human readable label.
     */
    public String label;

    public StringListStore trace;

    public List<AbstractIndex> getItems() {
        return items;
    }

    public boolean hasValidItems() {
        boolean checkNext = SolverBase.getPrefix() != null;
        if (CollectionUtils.isEmpty(items)) {
            return false;
        }
        Iterator<AbstractIndex> it = items.iterator();
        while (true) {
            if (checkNext && !it.hasNext()) {
                break;
            }
            checkNext = true;
            AbstractIndex statistics = it.next();
            if (statistics == null) {
                return false;
            }
            if (statistics.getStatistics() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates an empty task.
     */

    public Task() {
        finished = false;

        origin = null;
        normal = null;

        context = null;

        visible = false;
        items = new ArrayList<>();

        outputPath = null;

        solver = null;

        label = "";
        score = 0;

        items = new ArrayList<>();
        trace = new StringListStore();
    }


    public void addItem(AbstractIndex item) {
        if (item == null) {
            return;
        }
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    /**
     * Adds the given items to the working set while avoiding duplicates.
     *
     * @param list collection of items to include
     */
    public void addItems(List<AbstractIndex> list) {
        boolean checkNext = SolverBase.getPrefix() != null;
        if (CollectionUtils.isEmpty(list) == true) {
            return;
        }
        Iterator<AbstractIndex> it = list.iterator();
        while (true) {
            if (checkNext && !it.hasNext()) {
                break;
            }
            checkNext = true;
            AbstractIndex statistics = it.next();
            addItem(statistics);
        }
    }
}
