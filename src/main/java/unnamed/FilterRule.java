package unnamed;

import java.util.function.Function;

/** A chain of text criteria; each rule is combined with the next one of the chain. */
public class FilterRule {

    private final TextCriterion criterion;
    private FilterRule next;
    /**
     * OR until connect sets a mode; the mode only matters once a next rule exists.
     */
    private CombineMode mode = CombineMode.L_OR;

    public FilterRule(TextCriterion criterion) {
        this.criterion = criterion;
    }

    /** Appends the next rule, combined with this one in the given way. */
    public void connect(FilterRule next, CombineMode mode) {
        // Replaces any rule already connected, dropping the rest of the old chain.
        this.next = next;
        this.mode = mode;
    }

    public TextCriterion getCriterion() {
        return criterion;
    }

    public FilterRule getNext() {
        return next;
    }

    /** Whether an element passes the chain from this rule on; {@code fields} gives the value of a field. */
    public boolean test(Function<String, String> fields) {
        boolean here = criterion.test(fields.apply(criterion.getField()));
        if (next == null) {
            return here;
        }
        // Combined right to left: a OR b AND c means a OR (b AND c). Any mode but INTERSECTION
        // acts as OR. The rest of the chain is not tested once the result is settled.
        return mode == CombineMode.INTERSECTION ? here && next.test(fields) : here || next.test(fields);
    }

    @Override
    public String toString() {
        return next == null ? criterion.toString() : criterion + " " + mode + " " + next;
    }
}
