package unnamed;

/** A mutable int, for counting inside code that cannot reassign a local (lambdas, helper calls). */
public class IntCounter {
    private int value;

    public IntCounter(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /** Adds one and returns the new value. */
    public int increment() {
        // Pre-increment, so a counter started at 0 returns 1 on the first call. Past
        // Integer.MAX_VALUE it wraps to Integer.MIN_VALUE.
        return ++value;
    }
}
