package unnamed;

/**
 * Classifications (user-defined LAS classes, 64 and above) of the points that the record and selection
 * tasks work on; the tasks also take them as the least number of points a fit needs.
 */
public final class RecordKind {

    /** Points recorded along a path. */
    public static final int RECORD = 64;
    /** Points picked by a selection. */
    public static final int SELECTION = 65;

    /**
     * Holds constants only; the private constructor keeps the class from being made.
     */
    private RecordKind() {
    }
}
