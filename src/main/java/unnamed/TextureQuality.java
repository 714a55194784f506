package unnamed;

/**
 * Texture detail level, ordered from none to the richest; stored by name in the graphics
 * settings. Each level tells the size panoramas are shown in.
 */
public enum TextureQuality {
    /**
     * NONE and MEDIUM show panoramas at the same size.
     */
    NONE("None", ScaleMode.Z),
    MEDIUM("Medium", ScaleMode.Z),
    HIGH("High", ScaleMode.Z2);

    private final String label;
    private final ScaleMode scaleMode;

    TextureQuality(String label, ScaleMode scaleMode) {
        this.label = label;
        this.scaleMode = scaleMode;
    }

    public String getLabel() {
        return label;
    }

    /** The size panorama images are shown in at this level. */
    public ScaleMode getScaleMode() {
        return scaleMode;
    }

    public static TextureQuality fromIndex(int index) {
        TextureQuality[] all = values();
        // Out-of-range indexes are clamped: -1 gives NONE, 5 gives HIGH.
        return all[Math.max(0, Math.min(index, all.length - 1))];
    }

    public boolean exceeds(TextureQuality other) {
        // Relies on declaration order; reordering the constants changes the result.
        return ordinal() > other.ordinal();
    }
}
