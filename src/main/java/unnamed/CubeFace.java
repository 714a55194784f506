package unnamed;

import org.jetbrains.annotations.Nullable;

/**
 * What part of a panorama an image holds: the whole panorama, or one face of its cube map.
 * The ordinal is written to files, so new values go at the end.
 */
public enum CubeFace {
    /**
     * Declared first, so fromSide(null) finds it before any face.
     */
    PANORAMIC(null),
    FRONT(Side.FRONT),
    BACK(Side.BACK),
    LEFT(Side.LEFT),
    RIGHT(Side.RIGHT),
    UP(Side.UP),
    DOWN(Side.DOWN);

    @Nullable
    private final Side side;

    CubeFace(@Nullable Side side) {
        this.side = side;
    }

    /** The cube face, or null for the whole panorama. */
    @Nullable
    public Side getSide() {
        return side;
    }

    /** The face showing the given side; the whole panorama for none. */
    public static CubeFace fromSide(@Nullable Side side) {
        // Matched by identity; a side held by no face also gives PANORAMIC.
        for (CubeFace face : values()) {
            if (face.side == side) return face;
        }
        return PANORAMIC;
    }
}
