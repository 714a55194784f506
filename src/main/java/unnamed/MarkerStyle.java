package unnamed;

/** How a vertex marker is drawn: a square for a plain vertex, a disc for the selected one. */
public enum MarkerStyle {
    /**
     * The first constant; any vertex that is not the selected one uses it.
     */
    NORMAL,
    SELECTED
}
