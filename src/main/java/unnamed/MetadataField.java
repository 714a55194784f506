package unnamed;

/** The metadata a survey file carries about itself: its dates, its location and its producer. */
public enum MetadataField implements Key {
    /**
     * Every field has the string kind, the dates included.
     */
    DATECREATION(Model.STRING),
    VERSIONDATE(Model.STRING),
    LOC_TYPE(Model.STRING),
    LOC_SOURCE(Model.STRING),
    PRODUCERNAME(Model.STRING);

    private final Model kind;

    MetadataField(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }
}
