package unnamed;

/** Kind of a layer group shown under a site: its levels, its point clouds or the layers loaded at start. */
public enum LayerKind {
    LEVEL("Levels"),
    POINT_CLOUD("Point clouds"),
    AUTOLOAD("Autoload");

    /**
     * The text shown for the kind.
     */
    private final String title;

    LayerKind(String title) {
        this.title = title;
    }

    /** The name shown for a kind; empty for none. */
    public static String nameOf(LayerKind kind) {
        // Null gives an empty name, so callers can show it without a check.
        return kind == null ? "" : kind.title;
    }
}
