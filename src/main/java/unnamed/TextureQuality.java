package unnamed;

/** Texture detail level, ordered from none to the richest; stored by name in the graphics settings. */
public enum TextureQuality {
    NONE("None"),
    MEDIUM("Medium"),
    HIGH("High");

    private final String label;

    TextureQuality(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public static TextureQuality fromIndex(int index) {
        TextureQuality[] all = values();
        return all[Math.max(0, Math.min(index, all.length - 1))];
    }

    public boolean exceeds(TextureQuality other) {
        return ordinal() > other.ordinal();
    }
}
