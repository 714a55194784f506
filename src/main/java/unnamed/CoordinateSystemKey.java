package unnamed;

/** The axes of the coordinate system of a group of objects, as properties of the group. */
public enum CoordinateSystemKey implements Key {
    CS_AXISX,
    CS_AXISY,
    CS_AXISZ;

    @Override
    public Model getKind() {
        // All three axes are directions, so they share one kind.
        return Model.DIRECTION3;
    }
}
