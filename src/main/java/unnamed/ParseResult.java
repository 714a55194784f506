package unnamed;

/** What a step of the rule parser did with the tokens it looked at. */
public enum ParseResult {
    /** the tokens were read and understood */
    SUCCESS,
    /** the tokens were not for this step; another one may take them */
    UNHANDLED,
    /** a continuation word opened a new block that has to be parsed next */
    STEP_IN,
    /** the tokens were wrong; parsing stops */
    FAILED
}
