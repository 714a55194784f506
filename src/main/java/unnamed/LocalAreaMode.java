package unnamed;

/**
 * Which local areas the scene shows. The modes with an index from 1 are the options of the
 * preferences, in the order they are listed; the site local area modes need an active licence.
 */
public enum LocalAreaMode {
    /**
     * The indexes follow the order of the preference options; keep the two in step when adding a
     * mode.
     */
    DEFAULT(0),
    HIDE_LOCAL_AREAS(1),
    DISPLAY_ALL_LOCAL_AREAS(2),
    DISPLAY_ATTACHED_SITE_LOCAL_AREAS(3),
    DISPLAY_NEAREST_SITE_LOCAL_AREAS(4);

    private final int index;

    LocalAreaMode(int index) {
        this.index = index;
    }

    /** The position of the mode among the options, from 1; 0 for the default. */
    public int getIndex() {
        return index;
    }

    /** The mode of the given name, or DEFAULT when there is none of that name. */
    public static LocalAreaMode parse(String name) {
        for (LocalAreaMode mode : values()) {
            // Matching ignores case and surrounding spaces. Null or an unknown name gives DEFAULT,
            // so parse never returns null.
            if (mode.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
                return mode;
            }
        }
        return DEFAULT;
    }
}
