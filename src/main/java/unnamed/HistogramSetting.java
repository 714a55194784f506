package unnamed;

/** The settings of the point histogram panel: which cloud, its node report, and how counts are drawn. */
public enum HistogramSetting implements Key {
    SERIALIZER(Model.NONE),
    HRH(Model.STRING_MULTILINE),
    HISTO_MODE(Model.BOOLEAN),
    LOG_SCALE(Model.BOOLEAN),
    HISTO_BALANCE(Model.BUTTON);

    private final Model kind;

    HistogramSetting(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }

    /** The setting the key stands for, null for a key of another kind. */
    public static HistogramSetting fromKey(Key key) {
        // A null key gives null. Any other key is converted by its own as method.
        return key == null ? null : key.as(HistogramSetting.class);
    }
}
