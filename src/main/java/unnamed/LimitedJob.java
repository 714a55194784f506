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
}
