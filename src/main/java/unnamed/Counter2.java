package unnamed;

/** A mutable long that a lambda can add to, e.g. to count or sum over children. */
public class Counter2 {

    private long value;

    public Counter2(long initial) {
        this.value = initial;
    }

    public long get() {
        return value;
    }

    public void set(long value) {
        // No bound or overflow check; the value is stored as given.
        this.value = value;
    }
}
