package unnamed;

/** The settings and readings of the rendering performance overlay. */
public enum PerfOption implements Key {
    METHOD(Model.ENUMERATION),
    WALK_METHOD(Model.ENUMERATION),
    OLD_SORT(Model.BOOLEAN),
    RANGE_START(Model.INTEGER),
    RANGE_END(Model.INTEGER),
    OVERLAP(Model.SCALE),
    INFLATE(Model.SCALE),
    GO_BEHIND(Model.SCALE),
    BY_TAN(Model.BOOLEAN),
    MAX_POINTS(Model.INTEGER),
    HISTO_POINTS(Model.BOOLEAN),
    HISTO_SPIKES(Model.PERCENTAGE),
    HISTO(Model.NONE),
    FREEZE_UPDATE(Model.BOOLEAN),
    SHOW_FRUSTUM(Model.BOOLEAN),
    SHOW_BB(Model.BOOLEAN),
    COLORIZE_NODES(Model.BOOLEAN),
    PERF(Model.STRING);

    private final Model kind;

    PerfOption(Model kind) {
        this.kind = kind;
    }

    /**
     * The kind is fixed for each constant. It tells how the option's value is held: enumeration,
     * boolean, integer, scale, percentage, string, or NONE as for HISTO.
     */
    @Override
    public Model getKind() {
        return kind;
    }

    /** The option the key stands for, null for a key of another kind. */
    public static PerfOption fromKey(Key key) {
        // A null key gives null without calling as(). Any other key is left to as(), which returns
        // null for a key of another kind.
        return key == null ? null : key.as(PerfOption.class);
    }
}
