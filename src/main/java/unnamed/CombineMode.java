package unnamed;

/** How several filter items or rules are combined. */
public enum CombineMode {
    /** a point passes when it passes any of the items */
    UNION,
    /** a point passes only when it passes all of the items */
    INTERSECTION,
    /** rules chained with a logical OR */
    L_OR
}
