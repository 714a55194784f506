package app.image;

/** Size of the longest side of an image written by an import, from 1K (1024 pixels) to 8K. */
public enum OutputFormat {
    /**
     * Names start with an underscore because a Java identifier cannot begin with a digit; getLabel
     * strips it.
     */
    _1K(1024),
    _2K(2048),
    _4K(4096),
    _8K(8192);

    private final int size;

    OutputFormat(final int size) {
        this.size = size;
    }

    /** Longest side in pixels. */
    public int getSize() {
        return size;
    }

    /** The name shown for the format. */
    public String getLabel() {
        // For example, _2K gives "2K (2048 px)".
        return name().substring(1) + " (" + size + " px)";
    }

    /** The names shown for the formats, in the order of {@link #values()}. */
    public static String[] displayNames() {
        final OutputFormat[] all = values();
        final String[] names = new String[all.length];
        for (int i = 0; i < all.length; i++) {
            names[i] = all[i].getLabel();
        }
        return names;
    }
}
