package unnamed;

/**
 * The properties of a sheet: the components of its centre, its two lengths and the components of
 * its three axes (x, y and the normal z).
 */
public enum SheetProperty implements Key {
    /**
     * isDirection relies on the axis components coming last; a new position or length must go
     * before DIR_X_X.
     */
    CENTER_X, CENTER_Y, CENTER_Z,
    LENGTH_U, LENGTH_V,
    DIR_X_X, DIR_X_Y, DIR_X_Z,
    DIR_Y_X, DIR_Y_Y, DIR_Y_Z,
    DIR_Z_X, DIR_Z_Y, DIR_Z_Z;

    /** Whether the property is a component of an axis rather than a position or length. */
    public boolean isDirection() {
        return ordinal() >= DIR_X_X.ordinal();
    }

    @Override
    public Model getKind() {
        // Axis components are scales; the rest are lengths.
        return isDirection() ? Model.SCALE : Model.LENGTH;
    }
}
