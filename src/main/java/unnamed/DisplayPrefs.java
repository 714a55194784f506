package unnamed;

/** How the editors draw in the views: the size, in pixels, of the mark of a selected vertex. */
public final class DisplayPrefs {
    private static final DisplayPrefs INSTANCE = new DisplayPrefs();

    /**
     * Volatile so a change made on any thread is seen by readers on other threads.
     */
    private volatile int selectionSize = 6;

    private DisplayPrefs() {
    }

    public static DisplayPrefs getInstance() {
        return INSTANCE;
    }

    public int getSelectionSize() {
        return selectionSize;
    }

    public void setSelectionSize(int selectionSize) {
        // A mark is at least 1 pixel, so 0 or a negative value becomes 1.
        this.selectionSize = Math.max(1, selectionSize);
    }
}
