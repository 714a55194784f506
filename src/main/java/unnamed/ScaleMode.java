package unnamed;

/**
 * Size and layout an image is stored in. ORIG keeps the source size; Z and Z2 scale to a fixed
 * panorama size (2:1); TB stacks two panoramas top / bottom; MIPMAP_MULTI keeps the source and
 * its reduced levels. New modes go at the end: images store a mode by its ordinal.
 */
public enum ScaleMode {
    ORIG(0, 0, 1, 1),
    Z(2048, 1024, 1, 1),
    Z2(4096, 2048, 1, 1),
    /**
     * Two 2048 × 1024 panoramas are stacked, making a 2048 × 2048 square.
     */
    TB(2048, 2048, 1, 2),
    MIPMAP_MULTI(0, 0, 1, 1),
    UNKNOWN(0, 0, 1, 1),
    /** The largest size an image is stored in. */
    MAXIMUM(8192, 4096, 1, 1);

    private final int targetWidth;
    private final int targetHeight;
    private final int horizontal;
    private final int vertical;

    ScaleMode(int targetWidth, int targetHeight, int horizontal, int vertical) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    /** Width of the stored image, 0 when the source width is kept. */
    public int getWidth() {
        return targetWidth;
    }

    /** Height of the stored image, 0 when the source height is kept. */
    public int getHeight() {
        return targetHeight;
    }

    /**
     * This returns the same value as getWidth.
     */
    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    /** Number of views side by side in the stored image. */
    public int getHorizontal() {
        return horizontal;
    }

    /** Number of views stacked in the stored image. */
    public int getVertical() {
        return vertical;
    }

    /** The fixed-size mode whose stored height is the given height, else ORIG. */
    public static ScaleMode forHeight(int height) {
        for (ScaleMode mode : values()) {
            // Modes that keep the source size are skipped. The first match in declaration order
            // wins: 2048 gives Z2, not TB, and 1024 gives Z.
            if (mode.targetHeight > 0 && mode.targetHeight == height) {
                return mode;
            }
        }
        // Unmatched heights, 0 included, give ORIG.
        return ORIG;
    }
}
