package app.image;

/** When the pixels of an image requested from a container are read: PRELOAD reads them before returning. */
public enum LoadMode {
    PRELOAD;

    /** Whether the image is read at once rather than on first use. */
    public boolean isEager() {
        // With PRELOAD the only constant, this is always true.
        return this == PRELOAD;
    }
}
