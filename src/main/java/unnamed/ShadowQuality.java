package unnamed;

/** Rendering detail level, ordered from the cheapest to the richest. */
public enum ShadowQuality {
    /**
     * The comparisons below use declaration order, so a new level must go in at its rank.
     */
    VERY_LOW,
    LOW,
    MEDIUM;

    public static ShadowQuality fromIndex(int index) {
        ShadowQuality[] all = values();
        // Out-of-range indices are clamped: -1 gives VERY_LOW, 7 gives MEDIUM.
        return all[Math.max(0, Math.min(index, all.length - 1))];
    }

    public boolean exceeds(ShadowQuality other) {
        return ordinal() > other.ordinal();
    }

    public boolean isAtLeast(ShadowQuality other) {
        return ordinal() >= other.ordinal();
    }
}
