package unnamed;

/**
 * A closed range of ints, from {@link #getFirst()} to {@link #getSecond()}: the levels (or blocks) an attribute,
 * a traversal or a view covers. The default range covers every non-negative value.
 */
public class Encoding {

    /** The range covering every non-negative value */
    public static final Encoding DEFAULT = new Encoding();

    private final int first;
    private final int second;

    public Encoding() {
        this(0, Integer.MAX_VALUE);
    }

    public Encoding(int first, int second) {
        // The bounds are put in order, so new Encoding(5, 2) is the range [2, 5] and first <=
        // second always holds.
        this.first = Math.min(first, second);
        this.second = Math.max(first, second);
    }

    public int getFirst() {
        return this.first;
    }

    public int getSecond() {
        return this.second;
    }

    /** The last value of the range. */
    public int getMaximum() {
        return this.second;
    }

    /** @return if the value lies in this range */
    public boolean covers(int value) {
        // Both ends count: [2, 5] covers 2 and 5.
        return value >= this.first && value <= this.second;
    }

    /** @return if this range and the other share at least one value */
    public boolean overlaps(Encoding other) {
        // Shared ends count as overlap: [0, 3] and [3, 7] overlap at 3. A null range overlaps
        // nothing.
        return other != null && this.first <= other.second && other.first <= this.second;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Encoding)) {
            return false;
        }
        Encoding other = (Encoding) obj;
        return this.first == other.first && this.second == other.second;
    }

    @Override
    public int hashCode() {
        // Matches equals, since it uses the same two fields.
        return 31 * this.first + this.second;
    }

    @Override
    public String toString() {
        return "[" + this.first + ", " + this.second + "]";
    }
}
