package unnamed;

/**
 * How a change plays out over time: at once, step by step as the user drives it (MANUAL), eased
 * over time (SMOOTH), or as a view fading in or out.
 */
public enum FadeMode {
    /**
     * MANUAL moves on only as the user drives it; no timing applies.
     */
    MANUAL,
    SMOOTH,
    /**
     * FADE_IN and FADE_OUT concern a view appearing or going, not a value.
     */
    FADE_IN,
    FADE_OUT
}
