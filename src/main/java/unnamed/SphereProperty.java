package unnamed;

/** The properties of a round shape: its radius and its surface area (read only). */
public enum SphereProperty implements Key {
    RADIUS(Model.LENGTH),
    AREA(Model.SURFACE);

    /**
     * The model kind of this property, fixed per constant.
     */
    private final Model kind;

    SphereProperty(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }
}
