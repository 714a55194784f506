package unnamed;

/** How the text of a filter criterion is compared with the value of a field. */
public enum CriterionType {
    /**
     * The order of the constants fixes ordinal() and values(); PATTERN is last.
     */
    CONTAINS,
    STARTS_WITH,
    ENDS_WITH,
    EQUALS,
    /** the text is a regular expression that the whole value matches */
    PATTERN
}
