package unnamed;

/** The kind of view an element is drawn in or an action applies to. */
public enum Filter5 {
    /**
     * Declaration order fixes each constant's ordinal.
     */
    ALL,
    VIEW3D,
    TOP_VIEW,
    POV,
    GROUP_BROWSER,
    EXPLORE
}
