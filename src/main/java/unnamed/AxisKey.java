package unnamed;

/** The orientation properties of an object: its matrix, centre, angles and the single axes. */
public enum AxisKey implements Key {
    MATRIX(Model.MATRIX3),
    ROTATION(Model.MATRIX3),
    CENTER(Model.POSITION3),
    CENTER_X(Model.LENGTH),
    CENTER_Y(Model.LENGTH),
    CENTER_Z(Model.LENGTH),
    EULER_ANGLES(Model.ANGLE3),
    AXISX(Model.DIRECTION3),
    AXISY(Model.DIRECTION3),
    AXISZ(Model.DIRECTION3),
    AXISX_PRECEDENCE(Model.ENUMERATION),
    AXISY_PRECEDENCE(Model.ENUMERATION),
    AXISZ_PRECEDENCE(Model.ENUMERATION);

    private final Model kind;

    AxisKey(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }

    /** The column of the axis in the orientation matrix (0 to 2), or -1 for keys that are no axis. */
    public int getAxisIndex() {
        // Each single centre coordinate shares the column of its axis, so CENTER_X, AXISX and
        // AXISX_PRECEDENCE all give 0; MATRIX, ROTATION, CENTER and EULER_ANGLES give -1.
        switch (this) {
            case AXISX: case AXISX_PRECEDENCE: case CENTER_X: return 0;
            case AXISY: case AXISY_PRECEDENCE: case CENTER_Y: return 1;
            case AXISZ: case AXISZ_PRECEDENCE: case CENTER_Z: return 2;
            default: return -1;
        }
    }
}
