package unnamed;

/**
 * A range of bytes in a file, from {@code start} (inclusive) to {@code end} (exclusive).
 */
public class Span {

    private long start;
    private long end;

    public Span() {
        this(0, 0);
    }

    public Span(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public Span(Span other) {
        this(other.start, other.end);
    }

    public long getStart() {
        return this.start;
    }

    public long getEnd() {
        return this.end;
    }

    /** Same as {@link #getStart()}. */
    public long getOffset() {
        return this.start;
    }

    /** Same as {@link #getEnd()}. */
    public long getLimit() {
        return this.end;
    }

    public long getSize() {
        // This is negative when end is before start; call normalize first when a non-negative size
        // is needed.
        return this.end - this.start;
    }

    /** Same as {@link #getSize()}. */
    public long getLength() {
        return getSize();
    }

    public void set(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public void set(Span other) {
        set(other.start, other.end);
    }

    public void reset() {
        set(0, 0);
    }

    /** Puts start and end in order, so that the size is never negative. */
    public void normalize() {
        if (this.end < this.start) {
            long swap = this.start;
            this.start = this.end;
            this.end = swap;
        }
    }

    /** Marks the stream position where the data of this range begins to be written. */
    public void beginTransfer(long position) {
        // Both ends move to the position, so the size is zero until endTransfer is called.
        this.start = position;
        this.end = position;
    }

    /** Marks the stream position where the data of this range ends. */
    public void endTransfer(long position) {
        // Start is left as it is, so a position before it makes the size negative.
        this.end = position;
    }

    @Override
    public String toString() {
        // The half-open bracket marks the exclusive end.
        return "[" + this.start + ", " + this.end + ")";
    }
}
