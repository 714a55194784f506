package unnamed;

/**
 * A layout of settings items with a prefix put before its component
 * constraints, and a counter of the items laid out so far.
 */
public abstract class LayoutBase extends LayoutSpec {

    /**
     * Counter and flags are static, shared by every layout.
     */
    private static int counter;
    private static int primary;
    private static int secondary;

    protected String prefix = "";

    public String getPrefix() {
        return prefix;
    }

    public LayoutBase setPrefix(String prefix) {
        // Null is stored as empty, so the prefix can always be put before constraints.
        this.prefix = prefix == null ? "" : prefix;
        return this;
    }

    public static int mode() {
        // The mode kept by LayoutSpec.
        return getMode();
    }

    public static int getCounter() {
        return counter;
    }

    public static void setCounter(int value) {
        counter = value;
    }

    public static int primaryFlag() {
        return primary;
    }

    public static int secondaryFlag() {
        return secondary;
    }

    /**
     * Both flags are always set together.
     */
    public static void setFlags(int primaryValue, int secondaryValue) {
        primary = primaryValue;
        secondary = secondaryValue;
    }
}
