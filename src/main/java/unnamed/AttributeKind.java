package unnamed;

/**
 * What an attribute of a stored point holds. The code is the value stored in node files.
 */
public enum AttributeKind {
    UNDEFINED,
    /** Position, three components */
    COORDS,
    /** Intensity and colour packed in one int */
    COLOR_IRGB,
    /** Red, green and blue, one byte each */
    COLOR_RGB,
    /** Grey intensity */
    COLOR_INTENSITY,
    /** Id of the scan the point comes from */
    SOURCE_ID,
    /** Surface normal */
    NORMAL,
    /** Quality of the point */
    QUALITY_V1,
    /** Extra value of the point (classification, tag ...) */
    FLAG;

    public short getCode() {
        // The code is the ordinal, so inserting or reordering constants changes what stored codes
        // mean. New kinds go at the end.
        return (short) ordinal();
    }

    /**
     * @param code a stored code
     * @return the kind with that code; {@link #UNDEFINED} for an unknown code
     */
    public static AttributeKind fromCode(short code) {
        AttributeKind[] kinds = values();
        // Negative codes and codes that are too large both give UNDEFINED.
        return code >= 0 && code < kinds.length ? kinds[code] : UNDEFINED;
    }
}
