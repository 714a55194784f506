package unnamed;

/**
 * The features of the application that an edition (see {@link FeatureSwitches#applyMode(Edition)}) or a licence
 * switches on or off.
 */
public enum Feature2 {
    ALL_FORMATS_IO(false),
    AllowModuleIntegration(false),
    AnnotationLibrary(false),
    AutoDetection(false),
    BrowseFor_MySurveyXMLFile(true),
    CADDEVIATION(false),
    COLLISION(false),
    CUSTOM_RULES(false),
    CloudSegmentation(false),
    DAC_VIEWER(false),
    DEMOL_EDIT(false),
    DEMOL_VIEW(false),
    DebugMode(false),
    ENHANCED_SCREENSHOT(false),
    EPCMode(false),
    EVAL(false),
    EXPORT_EDF_DIPDE(false),
    Export(false),
    ExportFormat_COLLADA(false),
    ExportFormat_CSV(false),
    ExportFormat_FBX(false),
    ExportFormat_OBJ(false),
    ExportFormat_PARASOLID(false),
    ExportFormat_PDMS_RF(false),
    ExportFormat_RVM(false),
    ExportFormat_STEP(false),
    ExportFormat_STL(false),
    ExportFormat_VRML(false),
    GroupOrganization(false),
    IMPORT_DATAL(false),
    Import(false),
    ImportAutoload(false),
    ImportBoxList(false),
    ImportFormat_COLLADA(false),
    ImportFormat_DXF(false),
    ImportFormat_E57(false),
    ImportFormat_FBX(false),
    ImportFormat_OBJ(false),
    ImportFormat_PARASOLID(false),
    ImportFormat_RVM(false),
    ImportFormat_SOLIDWORKS(false),
    ImportFormat_STEP(false),
    ImportFormat_STL(false),
    ImportFormat_VRML(false),
    ImportPanoramicImages(false),
    ImportPointList(false),
    LICENCE_AGREEMENT(true),
    MSCREATOR(false),
    MSCREATOR_SCAN(false),
    MY4D_EXTENDED(false),
    Model3DLibrary(false),
    OCL(false),
    ObjectConstruction(false),
    ObjectCreation(false),
    PLANNING(false),
    PLATINE_DETECTION(false),
    POCFeatures(false),
    POINT_CLOUD(false),
    PROP_MAN(false),
    Piping(false),
    ProjectCreation(false),
    ProjectCrypting(false),
    ProjectEditing(false),
    ProjectUnCrypting(false),
    ProtectedProjectReading(false),
    RFTAG(false),
    ReadFromDatabase(false),
    ReadUserFrontend(false),
    SMART_ONLY(false),
    SVGIconDisplay(true),
    SafeMode(false),
    SaveInDatabase(false),
    Sharing(false),
    Sharing2All(false),
    SitemapEditing(false),
    Subscribe2All(false),
    Subscription(false),
    TOUCH_SCREEN(false),
    TieToDomain(false),
    UHDMode(false),
    VIDEORECORDING(false),
    Viewport(true),
    VolumeObjectCreation(false),
    attribute_rules_assemblies(false),
    view3D(false);

    /** State the feature has before any edition is applied */
    private final boolean defaultState;
    /**
     * Volatile, so a switch made on one thread is seen by readers on others.
     */
    private volatile boolean enabled;

    Feature2(boolean defaultState) {
        this.defaultState = defaultState;
        this.enabled = defaultState;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return if the feature is on before any edition is applied
     */
    public boolean isDefault() {
        return this.defaultState;
    }

    /**
     * Puts the feature back to its default state
     */
    public void reset() {
        this.enabled = this.defaultState;
    }

    /**
     * @return the name of the feature, as licences name it in their signed features
     */
    public String getName() {
        // Both the name and the key are the constant's name, so renaming a constant changes what
        // licences and stored settings refer to.
        return name();
    }

    /**
     * @return the key of the feature in settings and tables
     */
    public String getKey() {
        return name();
    }

    /**
     * @return a readable title made from the name, as in {@code Import Format DXF}
     */
    public String getTitle() {
        // For ImportFormat_DXF, underscores become spaces, giving "ImportFormat DXF", then a space
        // goes between a lower-case letter or digit and a capital, giving "Import Format DXF".
        String spaced = name().replace('_', ' ').replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ");
        // Enum names are never empty, so charAt(0) always exists.
        return Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
    }

    /**
     * @return the message shown when the feature is used while it is off
     */
    public String getMessage() {
        return getTitle() + " is not available in this edition";
    }

    /**
     * @param features features to check
     * @return if at least one of the features is on
     */
    public static boolean isAnyEnabled(Feature2... features) {
        // With no features given the answer is false.
        for (Feature2 feature : features) {
            if (feature.isEnabled()) {
                return true;
            }
        }
        return false;
    }
}
