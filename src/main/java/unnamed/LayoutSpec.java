package unnamed;

/**
 * How the components of a settings item are laid out. Also keeps the debug
 * level of the settings widgets (0 = off), set from the command line.
 */
public abstract class LayoutSpec {

    /**
     * Read once when the class loads, from the system property layout.debug; a missing or
     * non-numeric value gives 0.
     */
    private static int debugLevel = Integer.getInteger("layout.debug", 0);
    /**
     * 0, the default mode, until setMode is called.
     */
    private static int mode;

    public static int getDebugLevel() {
        return debugLevel;
    }

    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    /** The debug level; widgets draw their layout bounds while it isn't 0. */
    public static int checkDebug() {
        // Same value as getDebugLevel.
        return debugLevel;
    }

    /** The layout mode of the widgets (0 = default). */
    public static int getMode() {
        return mode;
    }

    public static void setMode(int value) {
        mode = value;
    }

    /** A text describing the layout, for reports. */
    public abstract String getDescription();
}
