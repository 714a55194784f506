package unnamed;

/**
 * The slot an axis is mapped to in an export: each of the three axes takes one slot; the tertiary one
 * is derived from the other two and can't be edited.
 */
public enum AxisOption {
    /**
     * Declared primary, secondary, tertiary, so ordinal() gives 0, 1 and 2 in that order.
     */
    PRIMARY,
    SECONDARY,
    TERTIARY
}
