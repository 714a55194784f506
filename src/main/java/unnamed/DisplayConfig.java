package unnamed;

/** Display options of this start: whether the 3D view waits for the screen's vertical sync ({@code -Dvsync=true}). */
public final class DisplayConfig {
    /**
     * Read once when the class loads. It is false unless the property equals "true", ignoring
     * case.
     */
    public static boolean vsync = Boolean.getBoolean("vsync");

    private DisplayConfig() {
    }
}
