package unnamed;

/** The drawing properties of a scene object: where it is drawn, its colour, pivot, bounds and link. */
public enum DrawMode implements Key {
    /**
     * Each constant carries the model kind of its value; the three DRAWN constants are the only
     * BOOLEAN ones.
     */
    DRAWN(Model.BOOLEAN),
    DRAWN_IN_MAP(Model.BOOLEAN),
    DRAWN_IN_3D(Model.BOOLEAN),
    COLOR(Model.COLOR),
    CENTER_PIVOT(Model.PIVOT),
    CENTER_TRANSLATE(Model.POSITION3),
    EULER_ANGLES_PIVOT(Model.ANGLE3),
    POS_MIN(Model.POSITION3),
    POS_MAX(Model.POSITION3),
    HYPERLINK(Model.HYPERPATH);

    private final Model kind;

    DrawMode(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }

    /** Whether the property is an on/off drawing flag. */
    public boolean isFlag() {
        // Any constant given the BOOLEAN kind counts as a flag, new ones included.
        return kind == Model.BOOLEAN;
    }
}
