package unnamed;

/** How the coordinates of a point set are stored, chosen by how far they reach from the origin. */
public enum StorageMode {
    /** No coordinates. */
    NONE,
    /** Thousandths in shorts: every coordinate lies within +-32.767. */
    RANGE_SHORT,
    /** Floats: the coordinates are small enough for float precision. */
    RANGE_FLOAT,
    /** Doubles. */
    RANGE_DOUBLE;

    /** Largest coordinate that shorts of thousandths hold. */
    public static final double SHORT_LIMIT = Short.MAX_VALUE / 1000.0;
    /** Largest coordinate kept as float (about millimetre precision). */
    public static final double FLOAT_LIMIT = 10000.0;

    /** The storage for coordinates whose absolute values reach at most {@code reach}. */
    public static StorageMode forReach(double reach) {
        // NaN and infinite reaches get NONE, since no storage mode can hold them.
        if (Double.isNaN(reach) || Double.isInfinite(reach)) {
            return NONE;
        }
        // A reach of 32.767 still fits shorts of thousandths (32767); 32.768 goes to floats.
        if (reach <= SHORT_LIMIT) {
            return RANGE_SHORT;
        }
        return reach <= FLOAT_LIMIT ? RANGE_FLOAT : RANGE_DOUBLE;
    }
}
