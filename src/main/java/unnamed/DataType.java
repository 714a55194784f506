package unnamed;

/**
 * How the value of an attribute is stored. The code is the value stored in node files.
 */
public enum DataType {
    /**
     * Codes are ordinals. Reordering or inserting constants changes the codes already stored in
     * node files.
     */
    UNDEFINED,
    /** Unsigned integer of the attribute's byte count */
    UNSIGNED,
    /** Bytes without a particular meaning */
    GENERIC,
    /** Three signed ints, in millimetres */
    XYZ_MM_SIGNED,
    /** Three floats, in metres */
    XYZ_FLOAT_MOTOR;

    public short getCode() {
        return (short) ordinal();
    }

    /**
     * @param code a stored code
     * @return the type with that code; {@link #UNDEFINED} for an unknown code
     */
    public static DataType fromCode(short code) {
        DataType[] types = values();
        // Negative and too-large codes give UNDEFINED instead of throwing.
        return code >= 0 && code < types.length ? types[code] : UNDEFINED;
    }
}
