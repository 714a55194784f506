package unnamed;

/** Whether a filter criterion tells upper and lower case apart. */
public enum CriterionOption {
    /**
     * Upper and lower case count as the same letter.
     */
    IGNORE_CASE,
    MATCH_CASE
}
