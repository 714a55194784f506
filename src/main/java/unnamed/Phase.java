package unnamed;

/** Processing step a marker or report belongs to. */
public enum Phase {
    /**
     * The constants carry no data. Their ordinals change if entries are reordered.
     */
    DETECT,
    PROPAG,
    TEXTURING
}
