package unnamed;

/** The properties of a survey (site, campaign) shown in the survey forms and the campaign table. */
public enum ColumnKey implements Key {
    /**
     * Each constant is tagged with the model of its value. GENERATE_HTML and SAVE are tagged as
     * buttons, and the other constants as stored value kinds.
     */
    ID(Model.STRING),
    ID_PARENT(Model.STRING),
    OWNER_PROJECT(Model.STRING),
    PATH_FULL(Model.PATH),
    DATA_DIR(Model.PATH),
    CUSTOMER(Model.STRING),
    CREATOR_EMAIL(Model.STRING),
    DATE_SURVEY(Model.TIME),
    NAME_SITE(Model.STRING),
    OWNER_SITE(Model.STRING),
    AREA_SITE(Model.SURFACE),
    PALIER(Model.STRING),
    SURVEYOR(Model.STRING),
    CUSTOMER_EMAIL(Model.STRING),
    NUM_STATIONS(Model.INTEGER),
    TRIPOD_HEIGHT(Model.LENGTH),
    NUM_UHD(Model.INTEGER),
    INFO(Model.STRING_MULTILINE),
    HTML_OWNER_SITE(Model.STRING),
    HTML_NAME_SITE(Model.STRING),
    PRODUCER_LOGO(Model.PATH),
    CUSTOMER_LOGO(Model.PATH),
    SCENIC_IMAGE(Model.PATH),
    GENERATE_HTML(Model.BUTTON),
    SAVE(Model.BUTTON),
    IS_LOADED(Model.BOOLEAN),
    IS_ACTIVE(Model.BOOLEAN),
    COLOR(Model.COLOR),
    DISPLAY_NAME(Model.STRING);

    /**
     * The model is fixed per constant and is returned unchanged by getKind.
     */
    private final Model kind;

    ColumnKey(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }

    /** The title of the property's column: its label. */
    public LocalizedText getTitle() {
        // The title is always the label, so changing getLabel changes the titles too.
        return getLabel();
    }
}
