package unnamed;

/** The properties of an image calibration: its altitudes, its image and the two reference points. */
public enum CalibrationKey implements Key {
    DEFAULT_ALTITUDE(Model.LENGTH),
    DEFAULT_ALTITUDE_COMMON(Model.LENGTH),
    CURRENT_ALTITUDE(Model.LENGTH),
    IS_ALTITUDE_COMPLIANT_WITH_COMMON_SYSTEM(Model.BOOLEAN),
    IMAGE_PATH(Model.PATH),
    /**
     * Each reference point pairs a motor coordinate with the pixel coordinate of the same number.
     */
    MOTOR_COORD_ONE(Model.TUPLE2_LITERAL),
    MOTOR_COORD_TWO(Model.TUPLE2_LITERAL),
    PIXEL_COORD_ONE(Model.TUPLE2_INT),
    PIXEL_COORD_TWO(Model.TUPLE2_INT),
    /**
     * APPLY and RESTORE are actions shown as buttons, not stored values.
     */
    APPLY(Model.BUTTON),
    RESTORE(Model.BUTTON);

    private final Model kind;

    CalibrationKey(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }
}
