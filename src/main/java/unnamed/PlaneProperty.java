package unnamed;

/**
 * The properties of a grid plane: the components of its three axes (x, y and the normal z) and its size.
 */
public enum PlaneProperty implements Key {
    DIR_X_X, DIR_X_Y, DIR_X_Z,
    DIR_Y_X, DIR_Y_Y, DIR_Y_Z,
    DIR_Z_X, DIR_Z_Y, DIR_Z_Z,
    WIDTH, DEPTH, HEIGHT;

    /** Whether the property is a component of an axis rather than a size. */
    public boolean isDirection() {
        // This relies on the nine axis components being declared first; a constant added before
        // DIR_Z_Z would count as a direction.
        return ordinal() <= DIR_Z_Z.ordinal();
    }

    @Override
    public Model getKind() {
        return isDirection() ? Model.SCALE : Model.LENGTH;
    }
}
