package unnamed;

/** The properties of a pipe elbow: its radii, its bend angle and the centre and normal of both end faces. */
public enum ElbowKey implements Key {
    /**
     * Each key carries the model kind of its value. Faces 1 and 2 each have a centre and a normal.
     */
    RADIUS_INNER(Model.LENGTH),
    RADIUS_OUTER(Model.LENGTH),
    RADIUS_AVE(Model.LENGTH),
    RADIUS_TUBE(Model.LENGTH),
    /**
     * A single bend angle, unlike the three-angle kind of the draw properties.
     */
    ANGLE(Model.ANGLE),
    CENTER_FACE1(Model.POSITION3),
    CENTER_FACE2(Model.POSITION3),
    NORMAL_FACE1(Model.DIRECTION3),
    NORMAL_FACE2(Model.DIRECTION3);

    private final Model kind;

    ElbowKey(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }
}
