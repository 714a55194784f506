package unnamed;

/** The sizes of an item of a chart: the height of its header, of each of its rows, and its width, in pixels. */
public class ItemLayout {

    public int headerHeight;
    public int rowHeight;
    public int width;

    /**
     * All values are in pixels and stored as given, with no range check.
     */
    public ItemLayout(int headerHeight, int rowHeight, int width) {
        this.headerHeight = headerHeight;
        this.rowHeight = rowHeight;
        this.width = width;
    }
}
