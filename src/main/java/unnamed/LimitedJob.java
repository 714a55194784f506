package unnamed;

public class LimitedJob extends Task {

    /**
     * Constructs the task with the supplied span limits.
     *
     * @param show_tolerance whether to use custom limits instead of the defaults
     * @param lower lower bound for acceptable spans
     * @param upper upper bound for acceptable spans
     */
    public LimitedJob(boolean show_tolerance, double lower, double upper) {
        super();

        limits = new Tolerance(show_tolerance, lower, upper);
    }

    /**
     * Range of tolerated spans for this task.
     */
    public Tolerance limits;

    /** The share of the progress bar the task fills (100: all of it). */
    public float progressTotal = 100.0F;

    /** Makes the grid of points made for the task before it runs one of its items. */
    public void setGrid(Grid grid) {
        addItem(grid);
    }
}
